/*
 * Builds an interval container on top of a generic control. createCharacteristic parses through
 * ControlContainerMapper and casts the result. toFocusControl then splits the index into its low
 * four bits and a flag from bit 0x10.
 */
package app.device.decode

import bluetooth.CharacteristicData
import app.camera3.CameraControlContainer
import app.camera3.CameraIntervalContainer
import app.settings2.ResourceKey

class FocusControlMapper(private val cameraControlMapper: ControlContainerMapper) :
    BaseCharacteristicParser<ResourceKey.CameraControlKey, CameraIntervalContainer>() {

    companion object {
        const val DEFAULT_SIZE = 8
    }

    fun toFocusControl(controlContainer: CameraControlContainer): CameraIntervalContainer {
        // Any other control type fails with IllegalArgumentException.
        require(controlContainer.type == CameraIntervalContainer.intervalometerType)
        // For example, index 0x13 gives 3 and true, and 0x0F gives 15 and false.
        return CameraIntervalContainer(
            controlContainer.type,
            controlContainer.permissions,
            controlContainer.index,
            controlContainer.allowedCodedValues,
            controlContainer.index and 0x0F,
            controlContainer.index and 0x10 != 0
        )
    }

    override fun createCharacteristic(
        type: ResourceKey.CameraControlKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): CameraIntervalContainer {
        return toFocusControl(cameraControlMapper.parse(characteristic) as CameraControlContainer)
    }
}
