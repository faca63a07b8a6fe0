/*
 * Factory functions for ImageSource2. The file variants wrap an open BufferedSource in a
 * FileSource tied to the context's cache directory, and fromSnapshot returns a SnapshotSource that
 * opens its path only when first read.
 */
package image.decode

import android.content.Context
import java.io.Closeable
import okio.BufferedSource
import okio.FileSystem
import okio.Path

internal object ImageSources {

    /**
     * Same as fromFileWithMetadata with null metadata.
     */
    fun fromFile(source: BufferedSource, context: Context): ImageSource2 {
        return FileSource(source, context.safeCacheDir, null)
    }

    fun fromFileWithMetadata(
        source: BufferedSource,
        context: Context,
        metadata: ImageSource2.Metadata?
    ): ImageSource2 = FileSource(source, context.safeCacheDir, metadata)

    /**
     * Defaults are file system FileSystem.SYSTEM, no key and nothing extra to close. Metadata is
     * always null.
     */
    fun fromSnapshot(
        fileSystemPath: Path,
        fileSystem: FileSystem = FileSystem.SYSTEM,
        key: String? = null,
        closeable: Closeable? = null
    ): ImageSource2 = SnapshotSource(fileSystemPath, fileSystem, key, closeable, null)

}
