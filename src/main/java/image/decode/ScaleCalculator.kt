/*
 * Computes downsampling and scale factors from source and target sizes, where FILL covers the
 * target and FIT fits inside it.
 */
package image.decode

import kotlin.math.max
import kotlin.math.min
import coil.size.Scale

internal object ScaleCalculator {

    @JvmStatic
    fun sampleSize(
        width: Int,
        height: Int,
        targetWidth: Int,
        targetHeight: Int,
        scaleType: Scale
    ): Int {
        // Example: 4000x3000 to 1000x1000 gives 4 and highestOneBit(3) = 2, so FILL returns 2 and
        // FIT returns 4. A target larger than the source gives 0, which is raised to 1, and a zero
        // target throws ArithmeticException.
        val sampleSizeX = Integer.highestOneBit(width / targetWidth)
        val sampleSizeY = Integer.highestOneBit(height / targetHeight)
        return when (scaleType) {
            Scale.FILL -> min(sampleSizeX, sampleSizeY)
            Scale.FIT -> max(sampleSizeX, sampleSizeY)
        }.coerceAtLeast(1)
    }

    @JvmStatic
    fun doubleScale(
        width: Double, height: Double,
        targetWidth: Double, targetHeight: Double,
        scaleType: Scale
    ): Double {
        // Example: 200x100 to 100x100 gives 0.5 and 1.0, so FILL returns 1.0 and FIT returns 0.5.
        val scaleX = targetWidth / width
        val scaleY = targetHeight / height
        return when (scaleType) {
            Scale.FILL -> max(scaleX, scaleY)
            Scale.FIT -> min(scaleX, scaleY)
        }
    }

    @JvmStatic
    fun intScale(
        width: Int, height: Int,
        targetWidth: Int, targetHeight: Int,
        scaleType: Scale
    ): Double {
        // Same as doubleScale with the Int inputs divided as Double, so a zero width gives
        // infinity instead of an exception.
        val scaleX = targetWidth.toDouble() / width
        val scaleY = targetHeight.toDouble() / height
        return when (scaleType) {
            Scale.FILL -> max(scaleX, scaleY)
            Scale.FIT -> min(scaleX, scaleY)
        }
    }
}
