/*
 * Decodes a bracketing status characteristic into a container holding its first value.
 */
package app.device.decode

import app.camera3.BracketingStatusContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/** Mapping manager for basic settings (single byte status) */
object SingleByteMapper: BaseCharacteristicParser<ResourceKey.CameraStatusKey, BracketingStatusContainer>() {
    override fun createCharacteristic(
        type: ResourceKey.CameraStatusKey,
        characteristic: CharacteristicData,
        signed: Boolean
    ): BracketingStatusContainer {
        // A key other than the bracketing status type throws IllegalArgumentException.
        require(type == BracketingStatusContainer.getBracketingStatusType())

        val dataArray = characteristic.toIntList(signed)

        // Only the first value is kept; later bytes are ignored, and empty data throws
        // IndexOutOfBoundsException.
        return BracketingStatusContainer(dataArray[0])
    }
}
