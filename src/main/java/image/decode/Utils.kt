package image.decode

import android.content.Context
import android.graphics.Bitmap
import java.io.Closeable
import java.io.File

/**
 * Closes, swallowing checked exceptions; runtime exceptions still propagate.
 */
internal fun Closeable.closeQuietly() {
    try {
        close()
    } catch (e: RuntimeException) {
        throw e
    } catch (_: Exception) {
    }
}

/**
 * The app's cache directory, created if it is missing.
 */
internal val Context.safeCacheDir: File
    get() = checkNotNull(cacheDir) { "cacheDir == null" }.apply { mkdirs() }

/**
 * The bitmap's config, or ARGB_8888 when getConfig returns null (a format with no public Config).
 */
internal val Bitmap.safeConfig: Bitmap.Config
    get() = config ?: Bitmap.Config.ARGB_8888
