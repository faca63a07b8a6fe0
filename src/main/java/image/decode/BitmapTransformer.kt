/*
 * Reads EXIF flip and rotation from an image stream and redraws a decoded bitmap upright.
 * readOrientation asks ExifHelper.shouldApplyExif and returns Orientation.DEFAULT when EXIF is
 * skipped. transform takes that Orientation and returns either the input unchanged or a new
 * bitmap, recycling the input.
 */
package image.decode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.exifinterface.media.ExifInterface
import okio.BufferedSource

internal object BitmapTransformer {

    /**
     * A single shared paint with anti-aliasing and bitmap filtering, so rotated output is drawn
     * smoothly.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    fun readOrientation(
        mimeType: String?,
        source: BufferedSource,
        policy: ExifPolicy
    ): Orientation = if (ExifHelper.shouldApplyExif(policy, mimeType)) {
        // peek reads ahead without consuming source, so decoding can still start from the first
        // byte.
        val exif = ExifInterface(LimitedInputStream(source.peek().inputStream()))
        Orientation(exif.isFlipped, exif.rotationDegrees)
    } else {
        Orientation.DEFAULT
    }

    fun transform(bitmap: Bitmap, orientation: Orientation): Bitmap {
        if (!orientation.isFlipped && !ExifHelper.hasRotation(orientation)) return bitmap

        val matrix = Matrix()

        // Flip and rotation pivot on the centre, so the image can move off the origin until the
        // translation below.
        val px = bitmap.width / 2f
        val py = bitmap.height / 2f

        if (orientation.isFlipped) matrix.postScale(-1f, 1f, px, py)
        if (ExifHelper.hasRotation(orientation)) {
            matrix.postRotate(orientation.rotation.toFloat(), px, py)
        }

        // Example: a 100x50 bitmap rotated 90 about (50,25) maps to left 25, top -25, right 75,
        // bottom 75, and translating by (-25, 25) moves it to 0..50 by 0..100.
        val mappedRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        matrix.mapRect(mappedRect)

        if (mappedRect.left != 0f || mappedRect.top != 0f) {
            matrix.postTranslate(-mappedRect.left, -mappedRect.top)
        }

        val width: Int
        val height: Int
        // At 90 or 270 degrees the sides swap, so the 100x50 example gets a 50x100 output; 180
        // keeps the size.
        if (ExifHelper.isRotated90(orientation)) {
            width = bitmap.height
            height = bitmap.width
        } else {
            width = bitmap.width
            height = bitmap.height
        }
        val outputBitmap = Bitmap.createBitmap(width, height, bitmap.safeConfig)
        val canvas = Canvas(outputBitmap)
        canvas.drawBitmap(bitmap, matrix, paint)

        // The source bitmap is no longer needed once it has been drawn into the new one.
        bitmap.recycle()
        return outputBitmap
    }
}
