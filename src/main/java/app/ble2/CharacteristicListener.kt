package app.ble2

import app.unleashed.Unleashed
import java.util.UUID

interface CharacteristicListener {
    /**
     * Reports a notification subscription result; status is the raw GATT status.
     */
    fun onNotificationState(unleashed: Unleashed, serviceUUID: UUID, uuid: UUID, status: Int)
}
