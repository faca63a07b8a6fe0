package trigger

import app.camera3.CameraControlContainer
import app.camera3.ProtocolContainer
import app.settings2.ResourceKey
import app.trigger.BaseTriggerDriver
import app.ui.compose.ControlMode
import app.ui.compose.TimerPanelMode
import app.unleashed.Unleashed

/**
 * Trigger of the video modes: a press starts recording (VideoCapture control index 1) or stops a
 * running one (index 0); the release sends nothing. The button shows a square while the camera
 * reports a recording.
 */
class VideoTriggerDriver(unleashed: Unleashed) : BaseTriggerDriver(unleashed) {

    private var isRecording = false

    override fun updateState() {
        triggerState.value = triggerState.value.copy(
            outerTriggerState = if (isRecording) TimerPanelMode.SHOOTING_LONG else TimerPanelMode.RING,
            innerTriggerState = if (isRecording) ControlMode.SQUARE else ControlMode.CIRCLE
        )
    }

    override fun pressTrigger(): Boolean {
        val control = unleashed.getContainer(ResourceKey.CameraControlKey.VideoCapture) as? CameraControlContainer
        if (control == null || !control.isWritable) return false
        unleashed.sendContainerValue(control.type, if (control.index == 1) 0 else 1)
        return true
    }

    override fun releaseTrigger(): Boolean = false

    override fun onWritableChanged(writable: Boolean) {
        if (!writable) {
            setTriggerWritableState(false, null)
        }
    }

    override fun onCameraChanged(event: ProtocolContainer) {
        if (event.type == ResourceKey.CameraControlKey.VideoCapture && event is CameraControlContainer) {
            setTriggerWritableState(event.isWritable, null)
            isRecording = event.index == 1
            updateState()
        }
    }
}
