/*
 * An immutable record of a discovered Bluetooth device, with its connection state and advertised
 * details. State changes produce copies, and the display name is derived from the stored fields.
 */
package app.camera.model

import android.bluetooth.BluetoothDevice
import bluetooth.ConnectionState

data class FoundUnleashed(
    val connectionState: ConnectionState,
    val deviceAdvertisementName: String,
    val deviceSerial: String?,
    val deviceAddress: String,
    val device: BluetoothDevice,
    val isBootloader: Boolean,
    val isEntagged: Boolean

    ) {
    /**
     * Returns a copy; the original instance and all other fields stay unchanged.
     */
    fun withConnectionState(connectionState: ConnectionState): FoundUnleashed {
        return copy(connectionState = connectionState)
    }

    /**
     * Recomputed on each read. For bootloaders every " Boot " is removed before trimming. A null
     * serial is appended as the text "null".
     */
    val displayName: String
        get() {
            return (if (isBootloader) {
                deviceAdvertisementName.replace(" Boot ", "").trim()
            } else {
                deviceAdvertisementName
            }) + " $deviceSerial"
        }
}
