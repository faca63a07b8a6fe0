package app.ble2

import app.unleashed.Unleashed
import bluetooth.CharacteristicData

interface ConnectionListener {
    /**
     * Delivers a characteristic value read from the unit.
     */
    fun onCharacteristicChanged(unleashed: Unleashed, characteristicData: CharacteristicData)
}
