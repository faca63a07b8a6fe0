/*
 * Decodes a ramp status characteristic of at least eight values: two two-value numbers combined by
 * toInt, followed by four single values.
 */
package app.device.decode

import bluetooth.CharacteristicData
import app.camera3.ManualRampContainer
import app.settings2.ResourceKey

object RectangleMapper :
    BaseCharacteristicParser<ResourceKey.RampStatusKey, ManualRampContainer>() {

    override fun createCharacteristic(
        type: ResourceKey.RampStatusKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): ManualRampContainer {
        require(type == ManualRampContainer.getType())
        val ints = toIntList(characteristic, haveNullTerminator)
        // Short data fails here with IllegalArgumentException before any index is read.
        require(ints.size >= 8)
        return ManualRampContainer(
            toInt(ints.subList(0, 2)),
            toInt(ints.subList(2, 4)),
            ints[4],
            ints[5],
            ints[6],
            ints[7],
        )
    }
}
