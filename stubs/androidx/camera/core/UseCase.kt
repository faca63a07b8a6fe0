package androidx.camera.core

import android.graphics.Rect
import android.media.Image
import android.util.Size
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/*
 * Stand-in for CameraX's use cases Preview and ImageAnalysis, with ImageProxy, ImageInfo,
 * ResolutionInfo and the ExperimentalGetImage marker (androidx.camera:camera-core). Without camera
 * hardware the preview's surface provider is kept but never called; the analyzer gets the frames
 * the bound camera films of its scene (see Scene), one at a time.
 */
abstract class UseCase internal constructor() {
    /** Set while the use case is bound to a camera. */
    internal var bound: Boolean = false

    /** Null while unbound, as in CameraX; no surface is ever attached here. */
    fun getResolutionInfo(): ResolutionInfo? = null
}

class ResolutionInfo internal constructor(val resolution: Size, val cropRect: Rect, val rotationDegrees: Int)

class Preview private constructor(val targetAspectRatio: Int, val targetRotation: Int) : UseCase() {

    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: Any)
    }

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    /** Null until a view port is set, which never happens without a camera. */
    fun getViewPortCropRect(): Rect? = null

    class Builder {
        private var aspectRatio = AspectRatio.RATIO_DEFAULT
        private var rotation = 0

        fun setTargetAspectRatio(aspectRatio: Int): Builder = apply { this.aspectRatio = aspectRatio }

        fun setTargetRotation(rotation: Int): Builder = apply { this.rotation = rotation }

        fun build(): Preview = Preview(aspectRatio, rotation)
    }
}

object AspectRatio {
    const val RATIO_DEFAULT = -1
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

class ImageAnalysis private constructor(
    val backpressureStrategy: Int,
    val targetResolution: Size?,
    val targetRotation: Int
) : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var analyzer: Analyzer? = null
    private var executor: Executor? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun clearAnalyzer() {
        executor = null
        analyzer = null
    }

    /** Set while the analyzer holds a frame it has not closed yet. */
    private val frameOpen = AtomicBoolean(false)

    /**
     * Hands the analyzer a frame of [scene] on its executor. As with either backpressure strategy,
     * no new frame goes out while the analyzer holds one; the camera films the next one later.
     */
    internal fun offer(scene: Scene) {
        val executor = executor ?: return
        val analyzer = analyzer ?: return
        if (!frameOpen.compareAndSet(false, true)) return
        val frame = SceneFrame(scene) { frameOpen.set(false) }
        try {
            executor.execute { analyzer.analyze(frame) }
        } catch (e: RejectedExecutionException) {
            frame.close()
        }
    }

    class Builder {
        private var strategy = STRATEGY_KEEP_ONLY_LATEST
        private var resolution: Size? = null
        private var rotation = 0

        fun setBackpressureStrategy(strategy: Int): Builder = apply { this.strategy = strategy }

        fun setTargetResolution(resolution: Size): Builder = apply { this.resolution = resolution }

        fun setTargetRotation(rotation: Int): Builder = apply { this.rotation = rotation }

        fun build(): ImageAnalysis = ImageAnalysis(strategy, resolution, rotation)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val STRATEGY_BLOCK_PRODUCER = 1
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    val width: Int
    val height: Int
    override fun close()
}

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class ExperimentalGetImage
