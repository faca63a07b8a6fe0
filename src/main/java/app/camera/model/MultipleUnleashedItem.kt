/*
 * Holds one Unleashed device's display data: connection, battery, control key, grid items, and
 * trigger and EV meter flags that default to false or zero.
 */
package app.camera.model

import bluetooth.ConnectionState
import app.camera3.CameraBatteryContainer
import app.settings2.ResourceKey
import app.trigger.BaseTriggerDriver
import app.unleashed.Unleashed

data class MultipleUnleashedItem(
    val unleashed: Unleashed,
    val connectionState: ConnectionState,
    val remainingContent: String,
    val control: ResourceKey.CameraControlKey,
    val batteryState: CameraBatteryContainer,
    val gridItems: List<SingleLineGridItem>,
    val isTriggerEnabled: Boolean = false,
    val evMeterValue: Float = 0f,
    val isEvMeterBlinking: Boolean = false,
    val isEvMeterVisible: Boolean = false,
    val isVideoRecording: Boolean = false,
    val currentValueControl: Int = 0,
    var triggerDriverHelper: BaseTriggerDriver
    ) {
        /**
         * Read from unleashed on each access, so it follows whatever name that object reports.
         */
        val unleashedName: String
             get() = unleashed.name
    }
