package app.loader

import t4.l

/**
 * A null result means this loader could not handle the model.
 */
interface Loader<T : Any, out V : Any> {
    fun load(model: T, options: l): V?
}
