/*
 * Shows how far the camera is into the current intervalometer interval, using a ValueAnimator that
 * runs from 0 to 1 over one interval, and lets the trigger button start or stop the
 * intervalometer. Camera container updates arrive in onCameraChanged. That method arms the
 * trigger, starts, stops, resyncs or rescales the animator, and sets whether it repeats. The
 * animator publishes TimerUiState values into counterState and to the optional listener. Each path
 * then calls updateState, which maps the press, timed and paused flags to the trigger's outer and
 * inner modes. A run needs intervalMillis to be known first, so a start that arrives earlier is
 * held in pendingStart.
 */
package app.trigger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.camera.settings.EpochTimestamp
import app.camera3.CameraBracketingContainer
import app.camera3.CameraIntervalContainer
import app.camera3.CameraSettingContainer
import app.camera3.IntervalometerSettingsContainer
import app.camera3.IntervalometerStatusContainer
import app.camera3.ProtocolContainer
import app.layout.DateTimeUtils
import app.settings2.ResourceKey
import app.ui.compose.ControlMode
import app.ui.compose.TimerPanelMode
import app.ui.compose.TimerUiState
import app.unleashed.Unleashed
import app.unleashed.getContainer
import app.devices.ContainerUtils.toIntegerList
import com.jallalio.unleashed.exceptions.ReadOnlyException
import entity.IntervalEntity
import app.logging.Logger

class IntervalTriggerDriver(unleashed: Unleashed) : BaseTriggerDriver(unleashed) {

    interface IntervalStateListener {
        fun onStateUpdate(state: TimerUiState)
    }

    private var callback: IntervalStateListener? = null

    /**
     * Declared before lastAngle, but the listeners only read lastAngle once the animator runs,
     * after all fields are initialised.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        interpolator = LinearInterpolator()
        addUpdateListener { anim ->
            val fraction = anim.animatedValue as Float

            // Truncating to whole degrees limits publishing to one update per degree, at most 361
            // per cycle. For example, fraction 0.4999 gives 179, which is skipped if 179 was the
            // last angle published.
            val angle = (fraction * 360).toInt()
            if (angle != lastAngle) {
                lastAngle = angle
                val uiState = TimerUiState.Progress(anim.animatedValue as Float)
                counterState.value = uiState
                callback?.onStateUpdate(uiState)
                updateState()
            }

            // The camera's paused flag is checked on every frame, so a pause freezes the animation
            // even between container updates.
            val interval = unleashed.getContainer<CameraIntervalContainer>(ResourceKey.CameraControlKey.Intervalometer)
            if (interval?.isPaused() == true) {
                this@apply.pause()
            }
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {

                // An IntervalOption value code of 0 is taken as an unlimited run, matching the
                // INFINITE repeat count set in onCameraChanged.
                val setting = unleashed.getContainer<ProtocolContainer>(ResourceKey.CameraSettingKey.IntervalOption) as? CameraSettingContainer
                val isUnlimited = setting != null && setting.currentValue != null && setting.currentValue?.valueCode == 0

                if (!isUnlimited) {
                    TimerUiState.Idle.also {
                        counterState.value = it
                        callback?.onStateUpdate(it)
                    }
                } else {
                    TimerUiState.Progress(0f).also {
                        counterState.value = it
                        callback?.onStateUpdate(it)
                    }
                }
                // In the unlimited case, updateState then replaces the Progress(0f) just stored
                // with Finished in counterState, after the listener has already received
                // Progress(0f).
                updateState()
            }
        })
    }

    /**
     * The last whole-degree angle published; -1 makes the first frame always publish.
     */
    private var lastAngle = -1
    /**
     * Shots remaining as last reported by the status container; a drop means a shot was taken.
     */
    private var lastShotCount = 0
    /**
     * Length of one interval in milliseconds, used as the animator duration; 0 means it is not
     * known yet.
     */
    private var intervalMillis = 0L
    private var running = false
    /**
     * Set when the camera reports an active intervalometer before the interval length is known,
     * and consumed when the settings container supplies it.
     */
    private var pendingStart = false

    /**
     * The trigger is writable only if the intervalometer control exists and is writeable, and
     * bracketing is not running.
     */
    private fun isIntervalArmed():Boolean {
        val interval = unleashed.getContainer<ProtocolContainer>(ResourceKey.CameraControlKey.Intervalometer) as? CameraIntervalContainer
        val bracketing = unleashed.getContainer<ProtocolContainer>(ResourceKey.CameraControlKey.Bracketing) as? CameraBracketingContainer
        if(bracketing?.isRunning == true) {
            return false
        }
        return interval != null && interval.permissions.writeable == true
    }

    /**
     * Mode 0 means off, and a paused intervalometer also counts as inactive.
     */
    private fun isIntervalActive(interval: CameraIntervalContainer) = (interval.mode != 0 && !interval.isPaused())

    /**
     * Works out how far into the current interval the camera is and starts the animator at that
     * point. Callers pass the remaining shots as shotCount, so shotsDelta is the number of shots
     * taken. Example: ms is 10000 (10 s), 35 s have passed since the first shot, and 96 of 100
     * shots remain. Then delta is 4 and the current shot is 35/10+1-4 = 0, so no rounding happens.
     * The last shot was 35-10*3 = 5 s ago, giving 5000 ms of play time.
     */
    private fun scheduleIntervalShot(ms:Long, shotCount:Int, totalShots:Long, firstDay:Int, firstTime:Int) {
        intervalMillis = (ms ?: 0L)
        // Integer division drops partial seconds, so 2500 ms gives 2 s.
        val seconds = intervalMillis / 1000

        // compute the time since the first shot
        var dayTimerIndex =
            DateTimeUtils.secondsSinceBase(firstDay.toLong(), (firstTime / 1000).toLong())


        // compute the number of shots from index
        var unroundedCurrentShot =
            (if (seconds == 0L) 1 else ((dayTimerIndex / seconds) + 1))

        // subtract the difference between total and reported shots
        val shotsDelta = (totalShots - shotCount)
        unroundedCurrentShot -= shotsDelta
        // Example with the same 10 s and 35 s but 97 remaining: delta is 3 and the current shot is
        // 1. The index becomes 35-10 = 25, floored to 20, and the last shot time is 20-10*2 = 0.
        if (unroundedCurrentShot > 0 && seconds > 0) {
            // round down to a whole interval
            val amountToROund = unroundedCurrentShot * seconds
            dayTimerIndex -= amountToROund
            dayTimerIndex -= dayTimerIndex % seconds
        }

        val lastShotTime = dayTimerIndex - (seconds * (shotsDelta - 1))

        val timeSinceLastShot = lastShotTime
        startAnimator(timeSinceLastShot * 1000)
        Logger.log("Sec since last shot %s", timeSinceLastShot)
    }

    fun setCallback(callback: IntervalStateListener?) {
        this.callback = callback
    }

    /**
     * The duration is set before currentPlayTime so the seek offset is measured against the new
     * interval length.
     */
    private fun startAnimator(ms:Long) {
        isTimedMode = true
        running = true
        pendingStart = false
        progress.value = 0f
        animator.cancel()
        animator.duration = intervalMillis
        animator.currentPlayTime = ms
        animator.start()
    }

    /**
     * Clears running and timed mode so the next active report from the camera can start a new
     * cycle.
     */
    private fun stopAnimator() {
        running = false
        animator.cancel()
        isTimedMode = false
    }

    fun applyInterval(intervalEntity: IntervalEntity) {
        scheduleIntervalShot(
            intervalEntity.interval,
            intervalEntity.remainingShot,
            intervalEntity.totalShot,
            intervalEntity.firstShotDay,
            intervalEntity.firstShotTime
        )

    }

    /**
     * Returns false without sending anything when the intervalometer control is missing or the
     * device is disconnected. It throws ReadOnlyException when the trigger state is not enabled.
     * Otherwise it sends the current clock first, then toggles. An inactive or paused
     * intervalometer is sent 1 only when assert is true. An active one is sent 0 and its animator
     * is halted, whatever assert is.
     */
    fun sendTrigger(assert:Boolean): Boolean {
        val interval = unleashed.getContainer<CameraIntervalContainer>(ResourceKey.CameraControlKey.Intervalometer)
        Logger.logEvent("pressed Trigger send %b", assert)
        if (interval == null) {
            return false
        }

        if (!unleashed.isConnected()) {
            return false
        }

        if (!triggerState.value.isEnabled ) {
            throw ReadOnlyException("Interval trigger control not writeable")
        }

        // set the camera clock
        val clock = EpochTimestamp()
        val bytes = clock.toBytes()
        unleashed.sendContainerData(
            ResourceKey.SystemActionKey.SetClock,
            toIntegerList(bytes)
        )



        // Stays set until releaseTrigger, so updateState shows the full-press mode while the
        // button is held.
        isFullPress = true


            // The animator is not started here; it starts once the camera reports the new mode
            // through onCameraChanged.
            if (!isIntervalActive(interval)) {
                if (assert) {
                    unleashed.sendContainerValue(interval.type, 1)
                }
            } else {
                // turn off
                unleashed.sendContainerValue(interval.type, 0)
                stopAnimator()
            }



        updateState()
        return true
    }

    fun clearCallback() {
        callback = null
    }

    override fun pressTrigger(): Boolean {
        return sendTrigger(true)
    }

    /**
     * Releasing sends nothing to the camera; it only clears the full-press display.
     */
    override fun releaseTrigger(): Boolean {
        isFullPress = false
        updateState()
        Logger.logEvent("released Trigger")
        return true
    }

    /**
     * The outer mode is always TIMER. While timed, the inner mode is SQUARE, or PAUSE_PLAY while
     * flagged as paused; otherwise it follows the press flags.
     */
    override fun updateState() {
        val innerState = when {
            isFullPress -> ControlMode.FULL_PRESS
            isHalfPress -> ControlMode.HALF_PRESS
            else -> ControlMode.CIRCLE
        }

        val (outerState, updatedInnerState) = when {

            isTimedMode -> TimerPanelMode.TIMER to (if(isFlagged) ControlMode.PAUSE_PLAY else ControlMode.SQUARE)
            else        -> TimerPanelMode.TIMER to (if(isFlagged) ControlMode.PAUSE_PLAY else innerState)
        }

        val currentState = counterState.value
        // A Progress at exactly 0 is shown as Finished, which is the state that an unlimited run's
        // end publishes.
        if (currentState is TimerUiState.Progress && currentState.fraction == 0f) {
            counterState.value = TimerUiState.Finished
        }

        triggerState.value = triggerState.value.copy(
            outerTriggerState = outerState,
            innerTriggerState = updatedInnerState
        )
    }

    /**
     * Only disabling is handled here; enabling comes from isIntervalArmed when the intervalometer
     * container changes.
     */
    override fun onWritableChanged(isWriteable: Boolean) {
        if(!isWriteable) {
            setTriggerWritableState(false,null)
        }
    }

    override fun onCameraChanged(cameraContainer: ProtocolContainer) {
        if (!unleashed.getAddress().equals(unleashed.getAddress(), ignoreCase = true)) {
            return
        }

        if(cameraContainer.type == ResourceKey.CameraControlKey.Intervalometer) {
            val interval = (cameraContainer as CameraIntervalContainer)
            setTriggerWritableState(isIntervalArmed(),null)

            // If the interval length is not known yet, the start is deferred; otherwise the cycle
            // starts from zero.
            if (isIntervalActive(interval) && !running) {
                if (intervalMillis == 0L) pendingStart = true
                else startAnimator(0L)
            } else if (!isIntervalActive(interval) && running) {
                stopAnimator()
            }
            isFlagged = interval.isPaused()
            // On resume, the cycle restarts from zero rather than continuing the paused animation.
            if(!interval.isPaused() && animator.isPaused) {
                startAnimator(0L)
            }
        } else if( cameraContainer is IntervalometerStatusContainer?) {

            // A fall in shots remaining means a new shot, so the bar restarts, unless progress is
            // already at 98% or more.
            if(lastShotCount > cameraContainer!!.shotsRemaining && running && progress.value < 0.98f) {
                progress.value = 0f
                animator.currentPlayTime = 0L
            }
            lastShotCount =  cameraContainer.shotsRemaining
            val settings = unleashed.getContainer<IntervalometerSettingsContainer>(ResourceKey.RampStatusKey.Settings)
            val interval = unleashed.getContainer<CameraIntervalContainer>(ResourceKey.CameraControlKey.Intervalometer)
            // Reschedules from the first-shot timestamp on each status update so the bar stays
            // aligned with the camera's count.
            if(settings != null && interval != null && interval.mode != 0) {
                    scheduleIntervalShot(
                        settings.intervalMs,
                        cameraContainer.shotsRemaining,
                        settings.numberOfShots.toLong(),
                        cameraContainer.firstShotDay ,
                        cameraContainer.firstShotTime
                    )
            }
        } else if (cameraContainer is IntervalometerSettingsContainer) {
            // update interval progress bar if running
            val oldInterval = intervalMillis
            intervalMillis = cameraContainer.intervalMs
            if(oldInterval != intervalMillis && running) {
                // Keeps elapsed time rather than the fraction. For example, 50% of 10000 ms is
                // 5000 ms elapsed, which becomes 0.25 of a new 20000 ms interval.
                val currentTime = (oldInterval * (progress.value)).toLong()
                progress.value = if (intervalMillis > 0L) currentTime.toFloat() / intervalMillis else 0f
                if(animator.isRunning) {
                    animator.cancel()
                    animator.duration = intervalMillis
                    animator.currentPlayTime = currentTime
                    animator.start()
                }
            }

            // Now that intervalMillis is set, a start deferred by the intervalometer branch can
            // run.
            if(pendingStart) {
                startAnimator(0L)
            }

        } else if(cameraContainer.type == ResourceKey.CameraSettingKey.IntervalOption) {

            val setting = (cameraContainer as CameraSettingContainer)
            // Value code 0 means unlimited, so the animator loops forever; any other code runs one
            // cycle that ends in Idle.
            if(setting.currentValue.valueCode != 0) {
                animator.repeatCount = 0
            } else {
                animator.repeatCount = ValueAnimator.INFINITE
            }
        }

        updateState()
    }
}
