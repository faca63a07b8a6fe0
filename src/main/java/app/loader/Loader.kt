/*
 * Converts a model into another type, or returns null when it can't.
 */
package app.loader

import coil.request.Options

interface Loader<T : Any, out V : Any> {
    fun load(model: T, options: Options): V?
}
