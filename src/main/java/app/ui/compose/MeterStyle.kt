/*
 * Lists three meter display styles as a fixed set of choices.
 */
package app.ui.compose

enum class MeterStyle {
    TIMER, RED, CLASSIC
}
