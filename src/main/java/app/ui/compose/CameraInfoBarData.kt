/*
 * Groups a camera's name, connection, battery, remaining-content and EV meter state into one
 * immutable value.
 */
package app.ui.compose

import android.text.Spannable
import bluetooth.ConnectionState

data class CameraInfoBarData(
    val unleashedName: String,
    val connectionState: ConnectionState,
    val batteryText: Spannable,
    val remainingContent: String,
    val evMeterIsVisible: Boolean,
    val evMeterIsBlinking: Boolean,
    val evMeterValue: Float,
    val videoBlinkVisibility: Boolean
)
