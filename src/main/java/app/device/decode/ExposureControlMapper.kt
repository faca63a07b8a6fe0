/*
 * Builds a bracketing container on top of a generic control. createCharacteristic parses through
 * ControlContainerMapper and casts the result to CameraControlContainer. toExposureControl then
 * copies its fields and adds a flag taken from bit 0x10 of the index.
 */
package app.device.decode

import bluetooth.CharacteristicData
import app.camera3.CameraBracketingContainer
import app.camera3.CameraControlContainer
import app.settings2.ResourceKey

class ExposureControlMapper(private val cameraControlMapper: ControlContainerMapper) :
    BaseCharacteristicParser<ResourceKey.CameraControlKey, CameraBracketingContainer>() {

    companion object {
        const val DEFAULT_SIZE = 8
    }

    fun toExposureControl(controlContainer: CameraControlContainer): CameraBracketingContainer {
        // Any other control type fails with IllegalArgumentException.
        require(controlContainer.type == CameraBracketingContainer.getBracketingType())
        // For example, index 0x13 gives the flag true and 0x03 gives false.
        return CameraBracketingContainer(
            controlContainer.type,
            controlContainer.permissions,
            controlContainer.index,
            controlContainer.allowedCodedValues,
            controlContainer.index and 0x10 != 0
        )
    }

    override fun createCharacteristic(
        type: ResourceKey.CameraControlKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): CameraBracketingContainer {
        return toExposureControl(cameraControlMapper.parse(characteristic) as CameraControlContainer)
    }
}
