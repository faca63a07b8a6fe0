/*
 * Drives the on-screen trigger for camera bracketing by turning camera container updates into
 * press, focus and timed-exposure state, which updateState renders as inner and outer trigger
 * shapes. onCameraChanged works out an exposure length from the stored shutter timestamp, the
 * long-exposure setting or the shutter speed, and hands it to startTimedMode. startTimedMode moves
 * progress from 0 to 1 with a ValueAnimator, or with a coroutine loop when that animator is
 * already running. updateState reads the shared press, progress and shooting flags, so handlers
 * call it after changing them. pressTrigger starts or stops bracketing by sending 1 or 0 to the
 * bracketing container, and the press counter clears the press flags when it finishes.
 */
package app.trigger

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.camera3.BracketingStatusContainer
import app.camera3.CameraBracketingContainer
import app.camera3.CameraIntervalContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraTriggerContainer
import app.camera3.ProtocolContainer
import app.gallery.VibrationHelper
import app.ui.compose.ControlMode
import app.ui.compose.TimerPanelMode
import app.unleashed.Unleashed
import com.jallalio.unleashed.exceptions.ReadOnlyException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.logging.Logger
import app.settings2.ResourceKey.CameraControlKey
import app.settings2.ResourceKey.CameraSettingKey
import table.EncodingTableManager
import timer.CountdownTimer

class BracketingTriggerDriver(
    unleashed: Unleashed,
    private val tableManager: EncodingTableManager,
    private val vibrationManager: VibrationHelper,
) : BaseTriggerDriver(unleashed) {

    /**
     * Coroutine that stands in for the animator when startTimedMode finds it already running; it
     * is cancelled before each new loop and whenever the exposure is stopped.
     */
    private var timerJob: Job? = null
    private var bracketingPending: Boolean = false
    /**
     * Last seen shooting flag, so the phone vibrates only when shooting starts or stops, not on
     * every trigger update.
     */
    private var lastRecordingState: Boolean = false

    /**
     * Runs linearly from 0 to 1 over the exposure duration, so its value is the fraction of the
     * exposure already elapsed.
     */
    private val timeModeAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
    private var animatorPrimed = true

    /**
     * When this counter finishes it drops both press flags, so a press shown on screen clears
     * itself even if no release arrives.
     */
    private val pressCounter = CountdownTimer(2000, 1000, object : CountdownTimer.CountdownCallback {
        override fun onTick() {/* ignored */
        }

        override fun onFinish() {
            isFullPress = false
            isHalfPress = false
            updateState()
        }
    })

    init {
        timeModeAnimator.interpolator = LinearInterpolator()
        // Copies the animated fraction into progress. Values above 0.9999 count as the end,
        // because the last frame may land at 1.0 or just below it, and timed mode is cleared
        // there.
        timeModeAnimator.addUpdateListener { animation ->
            progress.value = animation.animatedValue as Float
            updateState()
            if (animation.animatedValue as Float > 0.9999f) {
                Logger.writer.info("ValueAnimator end")
                progress.value = 0f
                isTimedMode = false
            }
        }

        // An exposure still open at construction is resumed mid-way: a shutter opened at t=10000
        // with a 30000 ms duration and now t=16000 gives alreadyElapsed 6000, so progress starts
        // at 0.2.
        val now = System.currentTimeMillis()
        // Resume an exposure that is still running
        if (unleashed.getShutterOpenTimestampMs() + unleashed.getLongExposureDurationMs() >= now) {
            val duration = unleashed.getLongExposureDurationMs()
            val alreadyElapsed = now - unleashed.getShutterOpenTimestampMs()
            isShootingShort = false
            startTimedMode(
                duration.toLong(),
                alreadyElapsed,
                true,
                true
            )
        }
        // Cleared again after any resume, so the first updateState shows no bracketing square.
        isShootingShort = false
        updateState()
    }

    /**
     * Starts or stops the progress display for one exposure. A positive duration starts it only
     * when timed mode is not already on, so repeated trigger updates during one exposure don't
     * restart it. A duration of zero or less stops everything and sets isTimedMode to timedMode,
     * which keeps T-mode flagged even without a known length.
     */
    private fun startTimedMode(
        duration: Long,
        alreadyElapsed: Long,
        focusLocked: Boolean,
        timedMode: Boolean
    ) {
        if (duration > 0) {
            if (!isTimedMode) {
                Logger.writer.warn(
                    "trigger timeModeAnimator start with duration %d alreadyElapsed %d",
                    duration,
                    alreadyElapsed
                )
                isTimedMode = true

                if (!timeModeAnimator.isRunning) {
                    timeModeAnimator.duration = duration
                    // Seeking before start makes a resumed exposure begin at its elapsed fraction
                    // instead of at zero.
                    timeModeAnimator.setCurrentPlayTime(alreadyElapsed)
                    timeModeAnimator.start()
                    Logger.writer.info("Started ValueAnimator")
                } else { // Emulate ValueAnimator
                    timerJob?.cancel()

                    if (alreadyElapsed == 0L) {
                        Logger.writer.info(
                            "Started timedModeCounter with duration %d, interval %d",
                            duration,
                            duration / 180
                        )
                        progress.value = 0f
                    } else {
                        progress.value = alreadyElapsed.toFloat() / duration.toFloat()
                    }

                    timerJob?.cancel()
                    // Progress is recomputed on each tick from the stored shutter timestamp and
                    // duration, not from the loop's own start time. The interval is duration/180,
                    // so 18000 ms gives about 180 updates 100 ms apart.
                    timerJob = GlobalScope.launch {
                        val expire = System.currentTimeMillis() + duration - alreadyElapsed
                        val interval = duration / 180

                        while (expire - System.currentTimeMillis() > 0) {
                            val time =
                                (System.currentTimeMillis() - unleashed.getShutterOpenTimestampMs())
                                    .toFloat()
                            progress.value = time / unleashed.getLongExposureDurationMs()
                            delay(interval)
                        }

                        Logger.writer.info("timedModeCounter end %f%%", progress.value)
                        progress.value = 0f
                        // Focus lock takes the focusLocked value passed in only once the loop runs
                        // out.
                        isTimedMode = false
                        isFocusLocked = focusLocked
                        updateState()
                    }
                }
            }
        } else {
            progress.value = 0f
            isTimedMode = timedMode
            // A stored exposure that still lies in the future is cleared, so a later resume check
            // in init or onCameraChanged won't pick it up.
            if (unleashed.getShutterOpenTimestampMs() + unleashed.getLongExposureDurationMs() > System.currentTimeMillis()
            ) {
                unleashed.updateExposure(0, 0)
            }
            timerJob?.cancel()
            if (timeModeAnimator.isRunning) {
                timeModeAnimator.cancel()
            }
        }
        updateState()
    }

    /**
     * Decides whether the trigger may be used for bracketing. An intervalometer with a non-zero
     * mode that is not paused blocks it; otherwise the bracketing container's writeable permission
     * decides, and a missing container gives false.
     */
    private fun isBracketingSquare(): Boolean {
        val intervalContainer =
            unleashed.getContainer(CameraControlKey.Intervalometer) as? CameraIntervalContainer
        val triggerControl =
            unleashed.getContainer(CameraControlKey.Bracketing) as? CameraBracketingContainer

        return if (intervalContainer != null && intervalContainer.mode != 0 && !intervalContainer.isPaused()) {
            false
        } else if (triggerControl != null) {
            triggerControl.permissions?.writeable == true
        } else {
            false
        }
    }

    /**
     * The inner shape follows the press flags, with full press winning over half press. While
     * bracketing runs, the inner shape is forced to SQUARE and the outer ring becomes
     * SHOOTING_LONG once progress leaves zero.
     */
    override fun updateState() {
        var newInnerState = when {
            isFullPress -> ControlMode.FULL_PRESS
            isHalfPress -> ControlMode.HALF_PRESS
            else -> ControlMode.CIRCLE
        }
        val newOuterState: TimerPanelMode
        if (isShootingShort) {
            newOuterState =
                if (progress.value == 0f) TimerPanelMode.RING else TimerPanelMode.SHOOTING_LONG
            newInnerState = ControlMode.SQUARE
        } else {
            newOuterState = TimerPanelMode.RING
        }
        triggerState.value = triggerState.value.copy(
            outerTriggerState = newOuterState,
            innerTriggerState = newInnerState
        )
    }

    /**
     * Only a loss of write access is applied here; write access comes back through
     * isBracketingSquare in onCameraChanged.
     */
    override fun onWritableChanged(writable: Boolean) {
        if (!writable) {
            setTriggerWritableState(false)
        }
    }

    /**
     * Reacts to trigger and bracketing container updates: it refreshes writability and press
     * flags, finds the exposure duration, starts or stops timed mode and sets isShootingShort.
     * Intervalometer changes only refresh writability.
     */
    override fun onCameraChanged(cameraContainer: ProtocolContainer) {
        if (cameraContainer is CameraTriggerContainer
            || cameraContainer is CameraBracketingContainer
            || cameraContainer is BracketingStatusContainer
        ) {
            val timestamp = System.currentTimeMillis()
            val trigger =
                unleashed.getContainer(CameraTriggerContainer.type) as CameraTriggerContainer
            val bracketingControl =
                unleashed.getContainer(CameraControlKey.Bracketing) as? CameraBracketingContainer
            val bracketingStatusContainer =
                unleashed.getContainer(BracketingStatusContainer.getBracketingStatusType()) as? BracketingStatusContainer
            setTriggerWritableState(isBracketingSquare())

            isFocusLocked = trigger.isShooting
            // Full press is sticky: a camera report can set it but not clear it, and only the
            // press counter or releaseTrigger clears it.
            isFullPress = isFullPress || trigger.isFullPressed
            isHalfPress = trigger.isHalfPressed

            if (lastRecordingState != trigger.isShooting) {
                lastRecordingState = trigger.isShooting
                vibrationManager.vibrate()
            }
            if (!pressCounter.isRunning) {
                pressCounter.start()
            }

            Logger.writer.info(
                "alreadyElapsed %d Trigger changed: %s",
                timestamp - unleashed.getShutterOpenTimestampMs(),
                trigger.toString()
            )

            var duration = 0
            var alreadyElapsed = 0L
            // The duration comes from one source, checked in order. A stored exposure that is
            // still running is resumed with its elapsed time. Otherwise, outside timed mode, bulb
            // plus T-mode uses the long exposure setting and shooting uses the shutter speed, each
            // table value multiplied by 1000 into milliseconds.
            if (unleashed.getShutterOpenTimestampMs() + unleashed.getLongExposureDurationMs()
                >= timestamp
            ) {
                duration = unleashed.getLongExposureDurationMs()
                alreadyElapsed = timestamp - unleashed.getShutterOpenTimestampMs()
            } else if (!isTimedMode) {
                if (trigger.isBulbActive && trigger.isTModeActive) {
                    val setting =
                        unleashed.getContainer(CameraSettingKey.LongExposureTime) as? CameraSettingContainer
                    // The new exposure is stored as starting now so later updates can resume it; a
                    // missing setting or an unknown value leaves duration at 0.
                    duration =
                        setting?.run {
                            tableManager.getFloatValueForType(
                                setting.type,
                                setting.currentValue.valueCode
                            )?.let {
                                unleashed.updateExposure(timestamp, longExposureDurationMs = it.toInt() * 1000)
                                it.toInt() * 1000
                            }
                        } ?: 0
                } else if (trigger.isShooting) {
                    try {
                        val shutterSpeedSetting = unleashed.getContainer(
                            CameraSettingKey.ShutterSpeed
                        ) as CameraSettingContainer
                        // toInt truncates before scaling, so a value of 2.5 yields 2000 ms and 0.5
                        // yields 0.
                        duration = tableManager.getFloatValueForType(
                            shutterSpeedSetting.type,
                            shutterSpeedSetting.currentValue.valueCode
                        )?.let { it.toInt() * 1000 } ?: 0
                    } catch (ignored: IndexOutOfBoundsException) {
                        val shutterSpeedSetting = unleashed.getContainer(
                            CameraSettingKey.ShutterSpeed
                        ) as CameraSettingContainer
                        Logger.writer.warn(
                            "Can't parse shutterSpeed: " + shutterSpeedSetting.currentValue.valueText
                        )
                    } catch (e: Exception) {
                        Logger.writer.error(e)
                    }
                    // Exposures under one second get no progress display; longer ones are stored
                    // so later updates can resume them.
                    if (duration < 1000) {
                        Logger.writer.warn("duration shorter: $duration")
                        duration = 0
                    } else unleashed.updateExposure(timestamp, longExposureDurationMs = duration)
                }
            } else Logger.writer.warn("Already in timed mode, but couldn't get the saved duration")

            // Timed mode is started when the trigger is read-only, in bulb plus T-mode, or
            // shooting; otherwise focus lock, progress and any stored exposure are cleared.
            if (!trigger.permissions.writeable || trigger.isBulbActive && trigger.isTModeActive || trigger.isShooting) {
                startTimedMode(
                    duration.toLong(),
                    alreadyElapsed,
                    trigger.isShooting,
                    trigger.isTModeActive
                )
            } else {
                isFocusLocked = false
                progress.value = 0f
                unleashed.updateExposure(0, 0)
            }
            notification = null
            // Bracketing counts as running when its container reports running and the status does
            // not show zero remaining shots; a missing status container does not stop it.
            val value = bracketingControl?.run {
                bracketingControl.isRunning && !(bracketingStatusContainer != null
                        && bracketingStatusContainer.remainingShots == 0)
            } ?: false
            Logger.writer.debug(
                "Trigger isTimedModeSquare: " +
                        "$value // ${bracketingControl?.isRunning} // ${bracketingStatusContainer?.remainingShots}"
            )
            isShootingShort = value
        } else if (cameraContainer.type == CameraControlKey.Intervalometer) {
            setTriggerWritableState(isBracketingSquare())
        }
        updateState()
    }

    /**
     * Returns false without sending anything when the bracketing container is absent or the device
     * is disconnected, and throws ReadOnlyException when the trigger is disabled. A press during a
     * running bracketing sends 0 to stop it and returns false.
     */
    override fun pressTrigger(): Boolean {
        val control =
            unleashed.getContainer(CameraControlKey.Bracketing) as CameraBracketingContainer?
        Logger.writer.info("pressedTrigger unleashed %s", unleashed.getAddress())

        if (control == null) {
            Logger.writer.warn("triggerControl == null")
            return false
        }

        if (!unleashed.isConnected()) {
            Logger.writer.warn("unleashed.isConnected() == false")
            return false
        }

        if (!triggerState.value.isEnabled) {
            throw ReadOnlyException("Bracketing Trigger not writeable")
        } else {
            if (control.isRunning) {
                Logger.writer.info("Has already ongoing bracketing, stop the bracketing")
                unleashed.sendContainerValue(control.type, 0)
                return false
            } else {
                isFullPress = true
            }

            if (!pressCounter.isRunning) {
                pressCounter.start()
            }
            pressCounter.start()
            // The start value 1 is sent only when the trigger container does not report busy, and
            // a missing trigger container counts as not busy.
            if ((unleashed.getContainer(CameraControlKey.Trigger) as? CameraTriggerContainer)?.isBusy != true) {
                unleashed.sendContainerValue(control.type, 1)
            }
            animatorPrimed = true
            bracketingPending = true
            isFullPress = true
            updateState()
        }
        return true
    }

    /**
     * Clears only the full press; half press stays until a camera update or the press counter
     * clears it.
     */
    override fun releaseTrigger(): Boolean {
        isFullPress = false
        updateState()
        Logger.writer.verbose("released Trigger")
        return true
    }
}
