package app.ble2

import app.unleashed.Unleashed
import java.util.UUID

interface CharacteristicListener {
    /**
     * unleashed may be null; state is passed as a raw Int.
     */
    fun onCharacteristicChanged(unleashed: Unleashed?, uuid: UUID, characteristic: UUID, state: Int)
}
