/*
 * Pairs a sequence of items with a separately declared item count.
 */
package app.data

interface SizedSource<T> {
    val source: Sequence<T>
    val count: Int
}
