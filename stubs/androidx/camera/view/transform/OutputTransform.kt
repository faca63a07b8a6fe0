package androidx.camera.view.transform

import android.graphics.Matrix
import android.util.Size
import androidx.camera.core.ImageProxy

/*
 * Stand-in for CameraX's OutputTransform, ImageProxyTransformFactory and CoordinateTransform
 * (androidx.camera:camera-view). An output transform maps normalized coordinates (-1..1) to the
 * output's pixels; CoordinateTransform maps points from one output to another through them, as
 * CameraX does.
 */
class OutputTransform(val matrix: Matrix, val viewPortSize: Size)

class ImageProxyTransformFactory {
    /** The image buffer's own coordinates, without any crop or rotation. */
    fun getOutputTransform(imageProxy: ImageProxy): OutputTransform {
        val size = Size(imageProxy.width, imageProxy.height)
        val matrix = Matrix()
        // Normalized (-1..1) to pixels: (x + 1) * width / 2.
        matrix.setScale(size.width / 2f, size.height / 2f)
        matrix.postTranslate(size.width / 2f, size.height / 2f)
        return OutputTransform(matrix, size)
    }
}

class CoordinateTransform(source: OutputTransform, target: OutputTransform) {
    private val matrix = Matrix()

    init {
        // source pixels -> normalized -> target pixels
        source.matrix.invert(matrix)
        matrix.postConcat(target.matrix)
    }

    fun mapPoints(points: FloatArray) {
        matrix.mapPoints(points)
    }
}
