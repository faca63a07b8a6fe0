/*
 * Keys a file by its path, appending its modification time when enabled so edits change the key.
 */
package app.cachekey

import java.io.File
import coil.request.Options

class FileKeyFactory(
    private val includeLastModified: Boolean,
) : CacheKeyFactory<File> {

    override fun buildKey(data: File, headerBinding: Options): String {
        return if (includeLastModified) "${data.path}:${data.lastModified()}" else data.path
    }

}
