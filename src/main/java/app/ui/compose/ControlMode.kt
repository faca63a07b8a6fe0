package app.ui.compose

/**
 * Control buttons mode
 */
enum class ControlMode {
    /**
     * Declaration order sets each entry's ordinal, so reordering changes them.
     */
    FULL_PRESS,
    HALF_PRESS,
    CIRCLE,
    SQUARE,
    PAUSE_PLAY
}
