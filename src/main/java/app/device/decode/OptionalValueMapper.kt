package app.device.decode

import app.camera3.CameraStatusPhotosRemainingContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/** Settings container mapper for photos remaining */
object OptionalValueMapper: BaseCharacteristicParser<ResourceKey.CameraStatusKey, CameraStatusPhotosRemainingContainer>() {

    override fun createCharacteristic(
        type: ResourceKey.CameraStatusKey,
        characteristic: CharacteristicData,
        signed: Boolean
    ): CameraStatusPhotosRemainingContainer {
        require(type == CameraStatusPhotosRemainingContainer.photosRemainingType)

        // At least three bytes are required before the first two values are read.
        require(characteristic.data.size >= 3)

        val dataArray = characteristic.toIntList(signed)

        // If either of the first two values is 0xff, the count is reported as UNKNOWN_COUNT.
        val value = if (dataArray[0] != 0xff && dataArray[1] != 0xff) {
            val packedData = dataArray.take(2)
            packedData.toInt()
        } else CameraStatusPhotosRemainingContainer.UNKNOWN_COUNT

        return CameraStatusPhotosRemainingContainer(value)
    }
}
