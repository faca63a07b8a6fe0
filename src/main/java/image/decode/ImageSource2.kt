/*
 * Closeable image input that exposes a BufferedSource and optional metadata; being sealed, its
 * subclasses must sit in this package and module.
 */
package image.decode

import java.io.Closeable
import okio.BufferedSource

internal sealed class ImageSource2 : Closeable {

    abstract class Metadata

    abstract val source: BufferedSource

    abstract val metadata: Metadata?

}
