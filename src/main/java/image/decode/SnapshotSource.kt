/*
 * ImageSource2 that opens fileSystemPath on fileSystem only when source is first read, then reuses
 * that buffer. Access and close are synchronized. close releases the opened buffer and the
 * optional extra closeable, and later reads throw IllegalStateException.
 */
package image.decode

import java.io.Closeable
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer

internal class SnapshotSource(
    private val fileSystemPath: Path,
    val fileSystem: FileSystem,
    val key: String?,
    private val closeable: Closeable?,
    override val metadata: ImageSource2.Metadata?
) : ImageSource2() {

    private var closed = false
    private var cachedSource: BufferedSource? = null

    private fun assertNotClosed() {
        check(!closed) { "closed" }
    }

    @get:Synchronized
    override val source: BufferedSource
        get() {
            assertNotClosed()
            return cachedSource ?: fileSystem.source(fileSystemPath).buffer().apply {
                cachedSource = this
            }
        }

    @Synchronized
    override fun close() {
        // The file at fileSystemPath stays in place; only the open handles are released.
        closed = true
        cachedSource?.closeQuietly()
        closeable?.closeQuietly()
    }

}
