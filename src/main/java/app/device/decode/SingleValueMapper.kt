/*
 * Decodes an SD card info characteristic into a container holding only its first value.
 */
package app.device.decode

import app.camera3.SdCardInfoContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

object SingleValueMapper: BaseCharacteristicParser<ResourceKey.CameraStatusKey, SdCardInfoContainer>() {

    override fun createCharacteristic(
        type: ResourceKey.CameraStatusKey,
        characteristic: CharacteristicData,
        signed: Boolean
    ): SdCardInfoContainer {
        // Requires the SD card info key; other keys throw IllegalArgumentException.
        require(type == SdCardInfoContainer.getType())

        val dataArray = characteristic.toIntList(signed)

        // Empty data throws IndexOutOfBoundsException, and bytes after the first are ignored.
        return SdCardInfoContainer(dataArray[0])
    }
}
