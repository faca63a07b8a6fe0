/*
 * Holds the trigger UI state that concrete drivers share: a TriggerState flow with panel mode,
 * control mode and an enabled flag, plus progress and counter flows and press, focus and timing
 * flags that subclasses set from camera events. Writability combines two separately stored inputs,
 * trigger control and error, and setTriggerWritableState recomputes isEnabled from both. Switching
 * trigger control off clears every flag and flow, then calls the subclass's updateState to redraw.
 */
package app.trigger

import app.camera.model.CameraIconGlyphs
import app.camera3.ProtocolContainer
import app.ui.compose.ControlMode
import app.ui.compose.TimerPanelMode
import app.ui.compose.TimerUiState
import app.ui.compose.TriggerState
import app.unleashed.Unleashed
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

abstract class BaseTriggerDriver (protected val unleashed: Unleashed) {
    /**
     * The two inputs are stored separately so a call can change one without losing the other,
     * since writability needs both.
     */
    private var hasError: Boolean = false
    private var triggerEnabled: Boolean = false

    /**
     * Starts as ring panel, circle control and not enabled until setTriggerWritableState runs.
     */
    protected val triggerState: MutableStateFlow<TriggerState> =
        MutableStateFlow(
            TriggerState(
                TimerPanelMode.RING,
                ControlMode.CIRCLE,
                false
            )
        )

    val triggerStateFlow: StateFlow<TriggerState> get() = triggerState
    var progress: MutableStateFlow<Float> = MutableStateFlow(0.0f)
        private set
    var counterState: MutableStateFlow<TimerUiState> =
        MutableStateFlow(TimerUiState.Progress(0.0f))
        private set
    var isFullPress: Boolean = false
    var isHalfPress: Boolean = false
    var isFailureSet: Boolean = false
    var isFocusLocked: Boolean = false
    var isTimedMode: Boolean = false
    var isShootingShort: Boolean = false
    var isFlagged: Boolean = false
    var notification: TriggerNotice? = null

    /**
     * Reads the enabled flag in the flow, so it reflects the last setTriggerWritableState call.
     */
    val isWritable: Boolean get() = triggerState.value.isEnabled

    abstract fun updateState()
    fun setTriggerWritableState(triggerControl: Boolean? = null, error: Boolean? = null) {
        // A null argument keeps the stored value; for example, (true, null) after an earlier error
        // = true still yields writable false.
        if (triggerControl != null) triggerEnabled = triggerControl
        if (error != null) hasError = error

        val writable = !hasError && triggerEnabled
        triggerState.value = triggerState.value.copy(
            isEnabled = writable
        )
        // Only an explicit false clears state; true or null keep the current flags.
        if (triggerControl == false) {
            reset()
            updateState()
        }

        Timber.d("setTriggerWritableState: $writable || triggerControl : $triggerControl, error: $error")
    }

    private fun reset() {
        isFullPress = false
        isFocusLocked = false
        isFailureSet = false
        isHalfPress = false
        isTimedMode = false
        isShootingShort = false
        isFlagged = false
        // These assign new flow objects rather than new values, so code holding an earlier
        // instance keeps seeing its old value and has to read the property again.
        progress = MutableStateFlow(0f)
        counterState = MutableStateFlow(TimerUiState.Progress(0f))
    }

    abstract fun pressTrigger(): Boolean
    abstract fun releaseTrigger(): Boolean
    abstract fun onWritableChanged(writable: Boolean)
    abstract fun onCameraChanged(event: ProtocolContainer)

    enum class TriggerNotice(val icon: String) {
        mirrorUp(CameraIconGlyphs.TriggerMirrorUp.glyph),
        noiseReduction(CameraIconGlyphs.TriggerNoiseReduction.glyph),
        liveView(CameraIconGlyphs.TriggerLiveView.glyph),
        busy(CameraIconGlyphs.TriggerBusy.glyph)
    }
}
