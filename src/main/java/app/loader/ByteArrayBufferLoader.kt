package app.loader

import java.nio.ByteBuffer
import t4.l

class ByteArrayBufferLoader : Loader<ByteArray, ByteBuffer> {
    /**
     * ByteBuffer.wrap shares the array, so later writes to it show through.
     */
    override fun load(model: ByteArray, options: l): ByteBuffer = ByteBuffer.wrap(model)
}
