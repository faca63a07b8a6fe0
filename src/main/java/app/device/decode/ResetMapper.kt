/*
 * Turns a LocationKey characteristic into a fresh RequestNewPositionContainer. The packet bytes
 * and extended flag are ignored; only the key type is checked, and a mismatch throws
 * IllegalArgumentException.
 */
package app.device.decode

import app.camera3.RequestNewPositionContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

object ResetMapper : BaseCharacteristicParser<ResourceKey.LocationKey, RequestNewPositionContainer>() {

    override fun createCharacteristic(
        type: ResourceKey.LocationKey,
        characteristic: CharacteristicData,
        extended: Boolean,
    ): RequestNewPositionContainer {
        require(type == RequestNewPositionContainer.getType())
        return RequestNewPositionContainer()
    }
}
