package image.decode

import java.io.Closeable
import pk.e_2

/**
 * After close, reading source throws IllegalStateException in both subclasses.
 */
internal sealed class ImageSource2 : Closeable {

    abstract class Metadata

    abstract val source: e_2

    abstract val metadata: Metadata?

}
