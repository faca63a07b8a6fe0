package image.decode

import java.io.InputStream

/**
 * ExifInterface reads through this. available() reports 2^30 bytes until any read returns -1, then
 * 0.
 */
internal class LimitedInputStream(private val inputStream: InputStream) : InputStream() {

    // Reports a large number of available bytes until the end of the stream is reached.
    private var remaining = 1073741824

    private fun checkEnd(result: Int): Int {
        if (result == -1) remaining = 0
        return result
    }

    override fun available(): Int = remaining

    override fun close() {
        inputStream.close()
    }

    override fun read(): Int = checkEnd(inputStream.read())

    /**
     * Skipping never updates remaining, even past the end.
     */
    override fun skip(n: Long): Long = inputStream.skip(n)

    override fun read(b: ByteArray): Int = checkEnd(inputStream.read(b))

    override fun read(b: ByteArray, off: Int, len: Int): Int = checkEnd(inputStream.read(b, off, len))
}
