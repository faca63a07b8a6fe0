/*
 * Wraps a byte array in a ByteBuffer that shares the array's storage.
 */
package app.loader

import java.nio.ByteBuffer
import coil.request.Options

class ByteArrayBufferLoader : Loader<ByteArray, ByteBuffer> {
    override fun load(model: ByteArray, options: Options): ByteBuffer = ByteBuffer.wrap(model)
}
