/*
 * Decodes a photos-on-card count from a camera status characteristic by combining its first two
 * values into one integer.
 */
package app.device.decode

import app.camera3.CameraStatusPhotosOnCardContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/** Settings container mapper for photos on card */
object ValueCodeMapper: BaseCharacteristicParser<ResourceKey.CameraStatusKey, CameraStatusPhotosOnCardContainer>() {

    override fun createCharacteristic(
        type: ResourceKey.CameraStatusKey,
        characteristic: CharacteristicData,
        signed: Boolean
    ): CameraStatusPhotosOnCardContainer {
        require(type == CameraStatusPhotosOnCardContainer.photosOnCardType)

        // Data shorter than three bytes throws IllegalArgumentException.
        require(characteristic.data.size >= 3)

        val dataArray = characteristic.toIntList(signed)

        // Only the first two values are combined by the toInt extension; the third and any later
        // values are not read.
        val packedData = dataArray.take(2)
        val value = packedData.toInt()

        return CameraStatusPhotosOnCardContainer(value)
    }
}
