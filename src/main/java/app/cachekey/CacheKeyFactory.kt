/*
 * Turns a data value and request options into a cache key.
 */
package app.cachekey

import coil.request.Options

interface CacheKeyFactory<T : Any> {
    fun buildKey(data: T, headerBinding: Options): String
}
