/*
 * Orders pairs by the low four bits of their second value, so 0x23 (3) sorts before 0x1F (15).
 */
package app.gallery

class LowNibbleComparator : Comparator<Pair<*, Number>> {
    override fun compare(a: Pair<*, Number>, b: Pair<*, Number>): Int {
        val partialA = a.second.toInt() and 0x0F
        val partialB = b.second.toInt() and 0x0F
        return compareValues(partialA, partialB)
    }
}
