package image.decode

import java.io.Closeable
import pk.e0_2
import pk.e_2
import pk.i_2
import pk.k0_2

internal class SnapshotSource(
    private val fileSystemPath: k0_2,
    val fileSystem: i_2,
    val key: String?,
    private val closeable: Closeable?,
    override val metadata: ImageSource2.Metadata?
) : ImageSource2() {

    private var closed = false
    private var cachedSource: e_2? = null

    private fun assertNotClosed() {
        check(!closed) { "closed" }
    }

    @get:Synchronized
    override val source: e_2
        get() {
            assertNotClosed()
            // Opened on first access and then reused, so every caller shares one source.
            return cachedSource ?: e0_2.c(fileSystem.q(fileSystemPath)).apply {
                cachedSource = this
            }
        }

    @Synchronized
    override fun close() {
        // Set before releasing anything, so any later source read throws.
        closed = true
        cachedSource?.let { y4.i_2.c(it) }
        closeable?.let { y4.i_2.c(it) }
    }

}
