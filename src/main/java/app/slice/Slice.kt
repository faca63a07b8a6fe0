/*
 * Immutable index range with copy-style setters; empty when start is not below end, e.g. Slice(3,
 * 3).
 */
package app.slice

data class Slice(val startIndex: Int, val endIndex: Int) {

    fun withStartIndex(index: Int): Slice {
        return Slice(startIndex = index, endIndex = endIndex)
    }

    fun withEndIndex(index: Int): Slice {
        return Slice(startIndex = startIndex, endIndex = index)
    }

    fun isEmpty(): Boolean {
        return startIndex >= endIndex
    }
}
