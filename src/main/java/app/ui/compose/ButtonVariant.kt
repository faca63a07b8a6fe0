/*
 * Names the two color schemes UnleashedButton picks for background and text.
 */
package app.ui.compose

enum class ButtonVariant {
    AMBER, BLACK_NESTED
}
