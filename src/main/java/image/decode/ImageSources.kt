package image.decode

import android.content.Context
import java.io.Closeable
import pk.e_2
import pk.i_2
import pk.k0_2

internal object ImageSources {

    fun fromFile(source: e_2, context: Context): ImageSource2 {
        // The directory comes from the context. FileSource throws IllegalArgumentException if it
        // is not a directory.
        return FileSource(source, y4.i_2.l(context), null)
    }

    fun fromFileWithMetadata(
        source: e_2,
        context: Context,
        metadata: ImageSource2.Metadata?
    ): ImageSource2 = FileSource(source, y4.i_2.l(context), metadata)

    /**
     * Defaults are file system i_2.b, no key and nothing extra to close. Metadata is always null.
     */
    fun fromSnapshot(
        fileSystemPath: k0_2,
        fileSystem: i_2 = i_2.b,
        key: String? = null,
        closeable: Closeable? = null
    ): ImageSource2 = SnapshotSource(fileSystemPath, fileSystem, key, closeable, null)

}
