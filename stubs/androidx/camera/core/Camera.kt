package androidx.camera.core

import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture

/*
 * Stand-in for CameraX's Camera, CameraControl, CameraInfo and ZoomState (androidx.camera:camera-core).
 * There is no camera hardware here: the camera has no flash unit, zoom stays within 1x..4x and
 * focus, zoom and torch requests complete at once without effect on any image.
 */
interface Camera {
    val cameraControl: CameraControl
    val cameraInfo: CameraInfo
}

interface CameraControl {
    fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult>
    fun setZoomRatio(ratio: Float): ListenableFuture<Void?>
    fun enableTorch(torch: Boolean): ListenableFuture<Void?>
}

interface CameraInfo {
    val zoomState: LiveData<ZoomState>
    fun hasFlashUnit(): Boolean
}

interface ZoomState {
    val zoomRatio: Float
    val minZoomRatio: Float
    val maxZoomRatio: Float
}

class FocusMeteringResult internal constructor(val isFocusSuccessful: Boolean)

/** The camera a bind hands out: it records the requests it is given. */
internal class StandInCamera : Camera, CameraControl, CameraInfo {
    private class Zoom(override val zoomRatio: Float) : ZoomState {
        override val minZoomRatio = 1f
        override val maxZoomRatio = 4f
    }

    private val zoom = MutableLiveData<ZoomState>(Zoom(1f))

    override val cameraControl: CameraControl get() = this
    override val cameraInfo: CameraInfo get() = this
    override val zoomState: LiveData<ZoomState> get() = zoom

    override fun hasFlashUnit(): Boolean = false

    override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
        ResolvableFuture.create<FocusMeteringResult>().apply { set(FocusMeteringResult(false)) }

    override fun setZoomRatio(ratio: Float): ListenableFuture<Void?> {
        val future = ResolvableFuture.create<Void?>()
        val state = zoom.value!!
        // As in CameraX, a ratio outside the supported range fails the future and keeps the zoom.
        if (ratio < state.minZoomRatio || ratio > state.maxZoomRatio) {
            future.setException(IllegalArgumentException("Requested zoomRatio $ratio is not within valid range"))
        } else {
            zoom.postValue(Zoom(ratio))
            future.set(null)
        }
        return future
    }

    override fun enableTorch(torch: Boolean): ListenableFuture<Void?> {
        val future = ResolvableFuture.create<Void?>()
        // Like CameraX on a camera without a flash unit.
        future.setException(IllegalStateException("No flash unit"))
        return future
    }
}
