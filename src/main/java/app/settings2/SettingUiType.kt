/*
 * Lists the four kinds of control a setting can be shown as.
 */
package app.settings2

enum class SettingUiType {
    CONTAINER,
    SEEKBAR,
    SWITCH,
    BUTTON
}
