/*
 * Merges the flags of several trigger drivers, keyed by device address, into one TriggerState flow
 * whose shape depends on the meter style. It also passes press and release on to every driver.
 */
package app.trigger

import app.ui.compose.ControlMode
import app.ui.compose.MeterStyle
import app.ui.compose.TimerPanelMode
import app.ui.compose.TriggerState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.logging.Logger

class TriggerController(
    private val triggerType : MeterStyle
    ) {

    /**
     * Holds one driver per address; registering the same address again replaces the earlier
     * driver.
     */
    private val drivers = mutableMapOf<String, BaseTriggerDriver>()
    private val state = MutableStateFlow(
            TriggerState(TimerPanelMode.RING, ControlMode.CIRCLE, false)
        )


    fun registerDriver(unleashedAddress: String, driver: BaseTriggerDriver) {
        drivers[unleashedAddress] = driver
    }

    fun getState(): StateFlow<TriggerState> = state
    fun isReady(): Boolean { return state.value.isEnabled }

    /**
     * An exception from one driver is logged and swallowed so the rest still receive the press;
     * for example, the interval driver throws ReadOnlyException when its trigger is not enabled.
     */
    fun pressAll() { drivers.values.forEach {
        try {
            it.pressTrigger()
        }
        catch(e:Exception) {
            Logger.d(e)
        }
    } }
    fun releaseAll() { drivers.values.forEach {
        try {
            it.releaseTrigger()
        }
        catch(e:Exception) {
            Logger.d(e)
        }
    } }

    /**
     * Each flag is true if any driver has it set, so with no drivers all are false. The TIMER
     * style leaves the state unchanged. CLASSIC shows RING until a full or half press, then
     * SHOOTING_SHORT, with FULL_PRESS inside only on a full press. RED always shows RING, with
     * SQUARE inside while focus is locked.
     */
    fun updateState() {
        var fullPress = false
        var halfPress = false
        var timerMode = false
        var hasEnabled = false
        for ((_, driver) in drivers) {
            fullPress = fullPress || driver.isFullPress
            halfPress = halfPress || driver.isFocusLocked
            timerMode = timerMode || driver.isFocusLocked || driver.isTimedMode
            hasEnabled = hasEnabled || driver.isWritable
        }

        val states = when (triggerType) {
            MeterStyle.TIMER -> null
            MeterStyle.CLASSIC -> {
                (if (!fullPress && !halfPress) TimerPanelMode.RING else TimerPanelMode.SHOOTING_SHORT) to when {
                    fullPress -> ControlMode.FULL_PRESS
                    else -> ControlMode.CIRCLE
                }
            }
            MeterStyle.RED -> TimerPanelMode.RING to (if (halfPress) ControlMode.SQUARE else ControlMode.CIRCLE)
        }

        if(states != null) {
            val (outerState, updatedInnerState) = states
            state.value = TriggerState(outerState, updatedInnerState, hasEnabled)
        }
    }
}
