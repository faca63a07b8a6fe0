/*
 * Pairs a panel mode and a control mode with an enabled flag.
 */
package app.ui.compose

data class TriggerState(
    val outerTriggerState: TimerPanelMode,
    val innerTriggerState: ControlMode,
    val isEnabled: Boolean
)
