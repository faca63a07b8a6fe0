/*
 * Five fixed panel modes, in declaration order.
 */
package app.ui.compose

enum class TimerPanelMode {
    TIMER,

    RING,

    SHOOTING_SHORT,

    SHOOTING_LONG,

    FAILURE_SET,
}
