package image.decode

import java.io.File
import pk.e0_2
import pk.e_2
import pk.i_2
import pk.k0_2

internal class FileSource(
    source: e_2,
    private val directory: File,
    override val metadata: ImageSource2.Metadata?
) : ImageSource2() {

    init {
        // Throws IllegalArgumentException when the path is missing or is not a directory.
        require(directory.isDirectory) { "cacheDirectory must be a directory." }
    }

    private var closed = false
    /**
     * Starts with the given source, so the path branch is reached only when this is null.
     */
    private var cachedSource: e_2? = source

    private fun assertNotClosed() {
        check(!closed) { "closed" }
    }

    val fileSystem: i_2
        get() = i_2.b

    private var fileSystemPath: k0_2? = null

    @get:Synchronized
    override val source: e_2
        get() {
            assertNotClosed()
            return cachedSource ?: e0_2.c(fileSystem.q(fileSystemPath!!))
                .apply {
                    cachedSource = this
                }
        }

    @Synchronized
    override fun close() {
        closed = true
        cachedSource?.let { y4.i_2.c(it) }
        // Deletes the backing file, if a path was recorded, after the source is released.
        fileSystemPath?.let { fileSystem.h(it) }
    }

}
