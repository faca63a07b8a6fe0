/*
 * Decodes a firmware version characteristic. It checks the key and a minimum of two values, then
 * stores the first two with the key and ignores any extra values.
 */
package app.device.decode

import bluetooth.CharacteristicData
import app.camera3.CameraFwVersionContainer
import app.settings2.ResourceKey

object SizeMapper :
    BaseCharacteristicParser<ResourceKey.LensInfoKey, CameraFwVersionContainer>() {

    override fun createCharacteristic(
        type: ResourceKey.LensInfoKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): CameraFwVersionContainer {
        require(type == CameraFwVersionContainer.firmwareVersionType)
        val ints = toIntList(characteristic, haveNullTerminator)
        require(ints.size >= 2)
        return CameraFwVersionContainer(
            type,
            ints[0],
            ints[1],
        )
    }
}
