/*
 * Timer state is Idle, Finished, or Progress with a fraction.
 */
package app.ui.compose

sealed class TimerUiState {
    class Progress(val fraction: Float) : TimerUiState()
    object Idle : TimerUiState()
    object Finished : TimerUiState()
}
