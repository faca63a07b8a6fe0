/*
 * Turns a camera control characteristic into a trigger container with eight flags.
 * createCharacteristic hands the raw data to the injected ControlContainerMapper.
 * toControlSettings then splits the low eight bits of the parsed index into separate booleans.
 * Type, permissions, index and allowed values are copied across unchanged.
 */
package app.device.decode

import app.camera3.CameraControlContainer
import app.camera3.CameraTriggerContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/** Settings container mapper for camera trigger control flags */
class CameraControlMapper(private val cameraControlMapper: ControlContainerMapper):
    BaseCharacteristicParser<ResourceKey.CameraControlKey, CameraTriggerContainer>(){

    private companion object

    fun toControlSettings(controlContainer: CameraControlContainer): CameraTriggerContainer {
        // Only containers of the trigger type are accepted; any other type throws
        // IllegalArgumentException.
        require(controlContainer.type == CameraTriggerContainer.type)

        // Bit n of index becomes flag n, so index 5 (binary 101) sets only bool0 and bool2; bits
        // above 7 set no flag but stay in the copied index.
        val bool0 = (controlContainer.index and (1 shl 0)) != 0
        val bool1 = (controlContainer.index and (1 shl 1)) != 0
        val bool2 = (controlContainer.index and (1 shl 2)) != 0
        val bool3 = (controlContainer.index and (1 shl 3)) != 0
        val bool4 = (controlContainer.index and (1 shl 4)) != 0
        val bool5 = (controlContainer.index and (1 shl 5)) != 0
        val bool6 = (controlContainer.index and (1 shl 6)) != 0
        val bool7 = (controlContainer.index and (1 shl 7)) != 0

        return CameraTriggerContainer(controlContainer.type, controlContainer.permissions,
            controlContainer.index, controlContainer.allowedCodedValues,
            bool0, bool1, bool2, bool3, bool4, bool5, bool6, bool7)
    }

    override fun createCharacteristic(
        type: ResourceKey.CameraControlKey,
        characteristic: CharacteristicData,
        signed: Boolean
    ): CameraTriggerContainer {
        // A null parse result throws NullPointerException here, and a result that is not a
        // CameraControlContainer throws ClassCastException on the cast below.
        val settings = cameraControlMapper.parse(characteristic)!!

        val result = toControlSettings(settings as CameraControlContainer)

        return result
    }
}
