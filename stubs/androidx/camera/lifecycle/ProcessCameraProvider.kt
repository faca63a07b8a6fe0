package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.StandInCamera
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Scene
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/*
 * Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle). The provider is
 * ready at once; binding hands out a camera without hardware behind it. While use cases are bound
 * it films its scene (see Scene) about 30 times a second for the bound image analyses, on its own
 * thread; without a scene it films nothing.
 */
class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()
    private var sensor: ScheduledExecutorService? = null

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
        // As in CameraX, a use case bound elsewhere is refused.
        useCases.filterNotNull().forEach { useCase ->
            check(!useCase.bound || useCase in bound) { "Use case $useCase already bound to a different lifecycle." }
        }
        useCases.filterNotNull().forEach { useCase ->
            useCase.bound = true
            if (useCase !in bound) synchronized(bound) { bound += useCase }
        }
        if (sensor == null) Scene.load()?.let { scene ->
            sensor = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in camera").apply { isDaemon = true } }
                .apply { scheduleWithFixedDelay({ film(scene) }, 0, 33, TimeUnit.MILLISECONDS) }
        }
        return StandInCamera()
    }

    fun isBound(useCase: UseCase): Boolean = useCase in bound

    private fun film(scene: Scene) = synchronized(bound) { bound.filterIsInstance<ImageAnalysis>() }.forEach { it.offer(scene) }

    fun unbindAll() {
        sensor?.shutdownNow()
        sensor = null
        bound.forEach { it.bound = false }
        synchronized(bound) { bound.clear() }
    }

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
