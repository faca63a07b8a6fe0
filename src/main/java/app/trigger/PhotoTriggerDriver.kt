/*
 * Drives a camera shutter trigger over the device link and turns trigger container events into UI
 * state. onCameraChanged recomputes writability from the trigger, intervalometer and bracketing
 * containers, copies the press and focus flags, and decides whether a timed exposure is running. A
 * running exposure feeds `progress` either through a ValueAnimator or through a coroutine that
 * polls the device's recorded shutter time. pressTrigger sends a start value chosen by T mode and
 * bulb mode, then after a delay repeats a value every second while the button is held;
 * releaseTrigger sends a stop value. updateState maps the flags to panel and control modes and is
 * called after the flags change.
 */
package app.trigger

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.camera3.CameraBracketingContainer
import app.camera3.CameraIntervalContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraTriggerContainer
import app.camera3.ProtocolContainer
import app.camera.encoding.code
import app.gallery.VibrationHelper
import app.settings2.ResourceKey
import app.ui.compose.ControlMode
import app.ui.compose.TimerPanelMode
import app.unleashed.UnleashedDevice as RealUnleashed
import app.unleashed.Unleashed
import com.jallalio.unleashed.exceptions.ReadOnlyException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import table.EncodingTableManager
import timber.log.Timber

class PhotoTriggerDriver(
    unleashed: Unleashed,
    private val tableManager: EncodingTableManager,
    private val vibrationManager: VibrationHelper
) : BaseTriggerDriver(unleashed) {
    /**
     * Each job is cancelled before it is replaced, so at most one of each runs from this driver.
     */
    private var pressJob: Job? = null
    private var heldJob: Job? = null
    private var timedCounterJob: Job? = null
    /**
     * Cleared when a press stops T mode, so the following release sends nothing.
     */
    private var sendOnRelease = true
    /**
     * True only during the delay after a press starts; a release inside this window sends 4
     * instead of 0.
     */
    private var bulbActive: Boolean = false
    /**
     * Loop condition of the held job; releaseTrigger clears it, which ends the loop after its
     * current delay.
     */
    private var triggerPressed: Boolean = false
    /**
     * Last focus lock state; a short vibration fires on each change, both locking and unlocking.
     */
    private var vibrating: Boolean = false

    private val timedAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    init {
        timedAnimator.interpolator = LinearInterpolator()
        timedAnimator.addUpdateListener {
            onAnimationUpdate(it)
        }
    }

    /**
     * Progress is reset to 0 only after updateState has run, so the frame above 0.9999 is drawn
     * first and the next updateState shows RING while timed mode is still set.
     */
    private fun onAnimationUpdate(it: ValueAnimator) {
        progress.value = it.animatedValue as Float
        updateState()
        if (it.animatedValue as Float > 0.9999f) {
            Timber.d("ValueAnimator end")
            progress.value = 0.0f
        }
    }

    private fun setVibrating(value: Boolean) {
        if (vibrating != value) {
            vibrating = value
            vibrationManager.vibrate(VibrationHelper.VibrationType.SHORT)
        }
    }
    /**
     * A positive duration enters timed mode once; a zero duration leaves it. For example, duration
     * 30000 and alreadyElapsed 10000 start the animator at play time 10000, so progress begins
     * near 0.33.
     */
    private fun updateTimedMode(
        exposureDuration: Long,
        alreadyElapsed: Long,
        focusLocked: Boolean,
        timedMode: Boolean
    ) {
        if (exposureDuration > 0L) {
            if (!isTimedMode) {
                Timber.d("trigger timeModeAnimator start with duration $exposureDuration alreadyElapsed $alreadyElapsed")
                isTimedMode = true
                // The animator is used when it is idle; if it is already running, a coroutine
                // counter takes over instead.
                if (!timedAnimator.isRunning) {
                    timedAnimator.duration = exposureDuration
                    timedAnimator.currentPlayTime = alreadyElapsed
                    timedAnimator.start()

                    Timber.d("Started ValueAnimator")
                } else {
                    timedCounterJob?.cancel()
                    if (alreadyElapsed == 0L) {
                        Timber.d("Started timedModeCounter with duration $exposureDuration, interval ${exposureDuration / 180}")
                        progress.value = 0.0f
                    } else {
                        // For example, 10000 of 30000 ms gives a starting progress of about 0.33.
                        progress.value = alreadyElapsed.toFloat() / exposureDuration
                    }
                    timedCounterJob?.cancel()
                    // Polls every exposureDuration / 180 ms, so a 30000 ms exposure updates about
                    // every 166 ms. Progress is taken from the device's shutterOpenTimestampMs and
                    // longExposureDurationMs, not from this call's arguments.
                    timedCounterJob = GlobalScope.launch {
                        val endTime: Long =
                            System.currentTimeMillis() + exposureDuration - alreadyElapsed

                        val interval = exposureDuration / 180
                        while (endTime - System.currentTimeMillis() > 0) {
                            val elapsed =
                                (System.currentTimeMillis() - unleashed.shutterOpenTimestampMs).toFloat()
                            progress.value = elapsed / unleashed.longExposureDurationMs
                            delay(interval)
                        }
                        Timber.d("timedModeCounter end ${progress.value}")
                        progress.value = 0.0f
                        // When the end time passes, timed mode ends and the focus lock value
                        // captured at call time is restored.
                        isTimedMode = false
                        isFocusLocked = focusLocked
                        updateState()
                    }
                }
            }
        } else {
            // A zero duration clears progress, takes timed mode from the T mode flag, clears an
            // exposure that is still recorded as running, and stops the counter and the animator.
            progress.value = 0.0f
            isTimedMode = timedMode
            if (unleashed.shutterOpenTimestampMs + unleashed.longExposureDurationMs > System.currentTimeMillis()) {
                unleashed.updateExposure(0L, 0)
            }
            timedCounterJob?.cancel()
            if (timedAnimator.isRunning) timedAnimator.cancel()
        }
    }
    /**
     * Writable only if the trigger container allows writes and neither the intervalometer (mode
     * non-zero and not paused) nor bracketing is running. A missing trigger container gives false;
     * a missing intervalometer or bracketing container counts as not running.
     */
    private fun isTriggerWritable(): Boolean {
        val trigger = unleashed.getContainer(ResourceKey.CameraControlKey.Trigger) as? CameraTriggerContainer
        val interval = unleashed.getContainer(ResourceKey.CameraControlKey.Intervalometer) as? CameraIntervalContainer
        val bracketing = unleashed.getContainer(ResourceKey.CameraControlKey.Bracketing) as? CameraBracketingContainer

        val trigWriteable = trigger?.permissions?.writeable ?: false
        val intervalRunning = interval != null && interval.mode != 0 && !interval.isPaused()
        val bracketingRunning = bracketing?.isRunning ?: false
        val triggerRunning = intervalRunning || bracketingRunning

        return trigWriteable && !triggerRunning
    }
    override fun updateState() {
        // Branch order sets priority: failure beats T mode, and T mode beats a timed exposure. A
        // timed exposure with progress 0 shows RING.
        val outerTriggerState = when {
            isFailureSet -> {
                TimerPanelMode.FAILURE_SET
            }

            isShootingShort -> {
                TimerPanelMode.SHOOTING_SHORT
            }

            isTimedMode && progress.value == 0f -> {
                TimerPanelMode.RING
            }

            isTimedMode -> {
                TimerPanelMode.SHOOTING_LONG
            }

            isFocusLocked -> {
                TimerPanelMode.SHOOTING_SHORT
            }

            else -> {
                TimerPanelMode.RING
            }

        }
        // T mode shows SQUARE even while the trigger is pressed.
        val innerTriggerState = when {
            isShootingShort -> {
                ControlMode.SQUARE
            }

            isFullPress -> {
                ControlMode.FULL_PRESS
            }

            isHalfPress -> {
                ControlMode.HALF_PRESS
            }

            else -> {
                ControlMode.CIRCLE
            }

        }
        triggerState.value = triggerState.value.copy(
            outerTriggerState = outerTriggerState,
            innerTriggerState = innerTriggerState
        )
    }

    override fun onWritableChanged(writable: Boolean) {
        // Only false is acted on; true waits for the next camera event to recompute writability
        // from the containers.
        if (!writable) {
            setTriggerWritableState(false, null)
        }
    }

    override fun onCameraChanged(event: ProtocolContainer) {
        // updateState runs after every event, including types not matched here.
        val mode = event.type
        when (mode) {
            ResourceKey.CameraControlKey.Trigger -> {
                val now = System.currentTimeMillis()
                val trigger = event as CameraTriggerContainer

                setTriggerWritableState(isTriggerWritable(), null)
                // The vibration check runs before isFocusLocked is overwritten, but it compares
                // against its own field.
                setVibrating(trigger.isFocusLocked())
                isShootingShort = trigger.isTModeActive()
                isFocusLocked = trigger.isFocusLocked()
                isFullPress = trigger.isFullPressed()
                isHalfPress = trigger.isHalfPressed()

                val setting: CameraSettingContainer
                var exposureDuration: Long = 0
                var alreadyElapsed = 0L

                Timber.d("alreadyElapsed ${now - unleashed.shutterOpenTimestampMs} Trigger changed: $trigger")

                // If the recorded exposure has not ended, it is resumed with the time already
                // spent. For example, a start 5000 ms ago with duration 20000 gives
                // exposureDuration 20000 and alreadyElapsed 5000.
                if (unleashed.shutterOpenTimestampMs + unleashed.longExposureDurationMs >= now) {
                    // Ignore trigger values when going into timed mode, the starting point of the timed image was recorded.
                    exposureDuration = unleashed.longExposureDurationMs.toLong()
                    alreadyElapsed = now - unleashed.shutterOpenTimestampMs
                } else if (!isTimedMode) {
                    // A new exposure is computed only while focus is locked. The duration is read
                    // from LongExposureTime unless that container is absent or its code is 182 or
                    // 255, in which case ShutterSpeed is used.
                    if (trigger.isFocusLocked()) {
                        val longExposure =
                            unleashed.getContainer(ResourceKey.CameraSettingKey.LongExposureTime) as? CameraSettingContainer
                        val shutterSpeed =
                            unleashed.getContainer(ResourceKey.CameraSettingKey.ShutterSpeed) as CameraSettingContainer

                        setting =
                            if (longExposure != null && (longExposure.currentValue.value
                                    .code != 182 && longExposure.currentValue.value.code != 255)
                            ) {
                                // 182 means BULB
                                // 182 and 255 are not read from the long exposure, so fallback to shutter speed
                                longExposure
                            } else {
                                // no LongExposureTime container or set to BULB, so fallback to the shutter speed to read the exposure.
                                shutterSpeed
                            }
                        // The table value in seconds is truncated by toInt before multiplying, so
                        // 2.5 becomes 2000 ms. It is recorded with updateExposure so later events
                        // can resume it. If the lookup returns null, the duration stays 0.
                        tableManager.getFloatValueForType(
                            setting.type,
                            setting.currentValue.value.code
                        )?.toInt()?.let { exposureDurationSeconds ->
                            exposureDuration = (exposureDurationSeconds * 1000).toLong()
                            // keep track of the timed mode in the context of the unleashed
                            unleashed.updateExposure(now, exposureDuration.toInt())
                        }
                    }
                } else {
                    Timber.e("Already in timed mode, but couldn't get the saved duration")
                }
                // This branch ends timed mode and clears the recorded exposure; otherwise
                // updateTimedMode decides, using the duration found above.
                if (trigger.permissions.writeable && (!trigger.isBulbActive() || !trigger.isTModeActive()) && !trigger.isFocusLocked()) {
                    isTimedMode = false
                    progress.value = 100.0f
                    unleashed.updateExposure(0L, 0)
                } else {
                    updateTimedMode(exposureDuration, alreadyElapsed, trigger.isFocusLocked(), trigger.isTModeActive())
                }
                // Notices show only outside timed mode, and mirror up takes precedence over busy.
                notification = if (!isTimedMode) {
                    when {
                        trigger.isMirrorUp() -> TriggerNotice.mirrorUp
                        trigger.isBusy() -> TriggerNotice.busy
                        else -> null
                    }
                } else {
                    null
                }
            }

            // Intervalometer and bracketing events only change writability.
            ResourceKey.CameraControlKey.Intervalometer -> {
                setTriggerWritableState(isTriggerWritable(), null)
            }

            ResourceKey.CameraControlKey.Bracketing -> {
                setTriggerWritableState(isTriggerWritable(), null)
            }
        }
        updateState()
    }

    /**
     * Returns false when there is no trigger container or no connection, and throws
     * ReadOnlyException when the trigger state is not enabled.
     */
    override fun pressTrigger(): Boolean {
        triggerPressed = true
        Timber.d("pressedTrigger unleashed ${unleashed.device}")
        val triggerControl =
            unleashed.getContainer(ResourceKey.CameraControlKey.Trigger) as? CameraTriggerContainer

        if (triggerControl == null) {
            Timber.e("triggerControl == null")
            return false
        }
        if (!unleashed.isConnected()) {
            Timber.e("unleashed.isConnected() == false")
            return false
        }


        if (!triggerState.value.isEnabled) throw ReadOnlyException("Photo Trigger not writeable")

        val longExposureDuration =
            unleashed.getContainer(ResourceKey.CameraSettingKey.LongExposureTime) as? CameraSettingContainer
        var delay = 250L
        isFullPress = triggerControl.isFullPressed()
        isHalfPress = triggerControl.isHalfPressed()

        // If canSend is false, no start value is sent, but the held job is still scheduled below.
        if (unleashed.canSend()) {
            // With T mode active, the press sends 32 and returns without scheduling the held job.
            // Because sendOnRelease is cleared, the release sends nothing.
            if (triggerControl.isTModeActive()) {
                //stop indefinite exposure
                Timber.d("Trigger stop Timed Mode")
                unleashed.sendContainerValue(triggerControl.type, 32)
                sendOnRelease = false
                bulbActive = false
                isTimedMode = false
                return true
            } else if ((unleashed as? RealUnleashed)?.isBulbModeActive() == true) {
                // A bulb meta value on LongExposureTime, or an id of 182, sends 3 with no delay;
                // any other value sends 7 and keeps the 250 ms delay.
                if (tableManager.hasMetaValue(longExposureDuration, "bulb")) {
                    Timber.d("Trigger normal, in bulb mode")
                    unleashed.sendContainerValue(triggerControl.type, 3) // 0x03
                    delay = 0
                } else {
                    if (longExposureDuration!!.currentValue.id != 182) {
                        Timber.d("tap to trigger")
                        unleashed.sendContainerValue(triggerControl.type, 7) // 0x07
                    } else {
                        Timber.d("Trigger normal, in bulb mode")
                        unleashed.sendContainerValue(triggerControl.type, 3) // 0x03
                        delay = 0
                    }
                }
            } else {
                Timber.d("tap to trigger")
                unleashed.sendContainerValue(triggerControl.type, 7) //0x07
            }
        }
        sendOnRelease = true
        pressJob?.cancel()
        // bulbActive marks the delay window. After it ends, the held job sends 3 each second while
        // the trigger is held. For example, a delay of 250 and a 2.6 s hold send at about 250,
        // 1250 and 2250 ms.
        pressJob = GlobalScope.launch {
            bulbActive = true
            delay(delay)
            bulbActive = false
            heldJob?.cancel()
            heldJob = GlobalScope.launch {
                while (triggerPressed) {
                    if (unleashed.canSend()) {
                        unleashed.sendContainerValue(triggerControl.type, 3)
                    }
                    delay(1000)
                }
            }
        }

        updateState()
        return true
    }

    /**
     * Always returns true; a missing container, a lost connection or read-only permission is only
     * logged.
     */
    override fun releaseTrigger(): Boolean {
        triggerPressed = false
        val triggerControl =
            unleashed.getContainer(ResourceKey.CameraControlKey.Trigger) as CameraTriggerContainer?
        Timber.d("releasedTrigger unleashed %s", unleashed.device)

        if (triggerControl == null) {
            Timber.e("triggerControl == null")
            return true
        }
        if (!unleashed.isConnected()) {
            Timber.e("unleashed.isConnected() == false")
            return true
        }

        // A read-only trigger is only logged, and the stop values below are still sent.
        if (!triggerControl.permissions.writeable) {
            try {
                throw ReadOnlyException("Trigger control not writeable")
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        // A release inside the delay window sends 4 and cancels pressJob, so the held loop never
        // starts.
        if (bulbActive) {
            if (unleashed.canSend()) {
                Timber.d("Sent tap to trigger stop")
                unleashed.sendContainerValue(triggerControl.type, 4)
            }
            pressJob?.cancel()
            return true
        } else if (unleashed.canSend() && sendOnRelease) {
            unleashed.sendContainerValue(triggerControl.type, 0)
        }

        return true
    }
}
