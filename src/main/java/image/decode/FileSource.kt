/*
 * ImageSource2 around a BufferedSource that is already open, with a directory that must exist and
 * optional metadata. The source getter and close are synchronized. After close, reading source
 * throws IllegalStateException, and close also closes the cached source.
 */
package image.decode

import java.io.File
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer

internal class FileSource(
    source: BufferedSource,
    private val directory: File,
    override val metadata: ImageSource2.Metadata?
) : ImageSource2() {

    init {
        // Throws IllegalArgumentException when the given path is not a directory.
        require(directory.isDirectory) { "cacheDirectory must be a directory." }
    }

    private var closed = false
    private var cachedSource: BufferedSource? = source

    private fun assertNotClosed() {
        check(!closed) { "closed" }
    }

    val fileSystem: FileSystem
        get() = FileSystem.SYSTEM

    private var fileSystemPath: Path? = null

    @get:Synchronized
    override val source: BufferedSource
        get() {
            assertNotClosed()
            return cachedSource ?: fileSystem.source(fileSystemPath!!).buffer()
                .apply {
                    cachedSource = this
                }
        }

    @Synchronized
    override fun close() {
        closed = true
        cachedSource?.closeQuietly()
        fileSystemPath?.let { fileSystem.delete(it) }
    }

}
