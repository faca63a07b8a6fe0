package app.ble2

import app.unleashed.Unleashed
import bluetooth.CharacteristicData

interface ConnectionListener {
    /**
     * unleashed is nullable, so implementers must handle a null device.
     */
    fun onStateChanged(unleashed: Unleashed?, characteristicData: CharacteristicData)
}
