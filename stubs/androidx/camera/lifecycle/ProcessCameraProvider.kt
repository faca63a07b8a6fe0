package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.StandInCamera
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

/*
 * Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle). The provider is
 * ready at once; binding hands out a camera without hardware behind it, so bound use cases never
 * receive a frame.
 */
class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
        // As in CameraX, a use case bound elsewhere is refused.
        useCases.filterNotNull().forEach { useCase ->
            check(!useCase.bound || useCase in bound) { "Use case $useCase already bound to a different lifecycle." }
        }
        useCases.filterNotNull().forEach { useCase ->
            useCase.bound = true
            if (useCase !in bound) bound += useCase
        }
        return StandInCamera()
    }

    fun isBound(useCase: UseCase): Boolean = useCase in bound

    fun unbindAll() {
        bound.forEach { it.bound = false }
        bound.clear()
    }

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
