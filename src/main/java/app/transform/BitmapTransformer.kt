/*
 * Suspending bitmap transformation for a target coil Size, identified by cacheKey.
 */
package app.transform

import android.graphics.Bitmap
import coil.size.Size

interface BitmapTransformer {

    fun cacheKey(): String

    suspend fun transform(bitmap: Bitmap, size: Size): Bitmap
}
