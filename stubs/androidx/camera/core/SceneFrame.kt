package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO

/*
 * Stand-in for what CameraX's back camera films: the picture in the image file named by the
 * system property `camera.stub.scene` (PNG, JPEG...), read on this machine. Without it the camera
 * films nothing and hands out no frames. Frames are YUV_420_888 images of the picture's size and
 * upright (rotation 0): its luminance in the Y plane, neutral chroma in U and V.
 */
internal class Scene private constructor(val width: Int, val height: Int, val luminance: ByteArray) {
    companion object {
        fun load(): Scene? {
            val picture = System.getProperty("camera.stub.scene")?.let { ImageIO.read(File(it)) } ?: return null
            val luminance = ByteArray(picture.width * picture.height) { i ->
                val rgb = picture.getRGB(i % picture.width, i / picture.width)
                ((rgb shr 16 and 0xFF) * 299 + (rgb shr 8 and 0xFF) * 587 + (rgb and 0xFF) * 114).div(1000).toByte()
            }
            return Scene(picture.width, picture.height, luminance)
        }
    }
}

/** One frame of [scene] for an analyzer; [onClose] runs once when the analyzer closes it. */
internal class SceneFrame(private val scene: Scene, private val onClose: () -> Unit) : ImageProxy, ImageInfo {
    private var open = true

    private class BytesPlane(private val bytes: ByteArray, private val rowStride: Int) : Image.Plane() {
        override fun getRowStride(): Int = rowStride
        override fun getPixelStride(): Int = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes).asReadOnlyBuffer()
    }

    private val chroma = ByteArray((scene.width + 1) / 2 * ((scene.height + 1) / 2)) { 128.toByte() }
    private val yuvPlanes = arrayOf<Image.Plane>(
        BytesPlane(scene.luminance, scene.width), BytesPlane(chroma, (scene.width + 1) / 2), BytesPlane(chroma, (scene.width + 1) / 2)
    )
    private val timestamp = System.nanoTime()

    override val image: Image = object : Image() {
        override fun getFormat(): Int = ImageFormat.YUV_420_888
        override fun getWidth(): Int = scene.width
        override fun getHeight(): Int = scene.height
        override fun getTimestamp(): Long = timestamp
        override fun getTransform(): Int = 0
        override fun getScalingMode(): Int = 0
        override fun getPlanes(): Array<Image.Plane> {
            check(open) { "Image is already closed" }
            return yuvPlanes
        }
        override fun close() = this@SceneFrame.close()
    }
    override val imageInfo: ImageInfo get() = this
    override val rotationDegrees: Int get() = 0
    override val width: Int get() = scene.width
    override val height: Int get() = scene.height

    @Synchronized
    override fun close() {
        if (open) {
            open = false
            onClose()
        }
    }
}
