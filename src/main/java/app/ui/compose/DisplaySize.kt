/*
 * Two display size modes, full and small, with no data.
 */
package app.ui.compose

enum class DisplaySize {
    FULL,
    SMALL
}
