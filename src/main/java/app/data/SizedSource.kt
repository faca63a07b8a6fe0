package app.data

import gj.g_2

/**
 * Pairs a source with an item count held alongside it.
 */
interface SizedSource<T> {
    val source: g_2<T>
    val count: Int
}
