/*
 * Decodes the manufacturer characteristic. Its first value is looked up in the encoding table
 * under the property name registered for the manufacturer key, and bare lowercase hex is used when
 * nothing matches.
 */
package app.device.decode

import bluetooth.CharacteristicData
import app.camera3.CameraManufacturerContainer
import app.settings2.ResourceKey
import camera.settings.PropertyNames
import table.EncodingTableManager

class ModelCodeMapper(private val tableManager: EncodingTableManager) :
    BaseCharacteristicParser<ResourceKey.LensInfoKey, CameraManufacturerContainer>() {

    private fun formatModelCode(version: Int): String {
        val modelName =
            PropertyNames.nameOf(CameraManufacturerContainer.manufacturerType)!!
        tableManager.findEncodingForName(modelName, version)?.user?.let { return it }

        // No "0x" prefix and the default locale; 3 gives "03" and 300 gives "12c".
        return String.format("%02x", version)
    }

    override fun createCharacteristic(
        type: ResourceKey.LensInfoKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): CameraManufacturerContainer {
        require(type == CameraManufacturerContainer.manufacturerType)
        val ints = toIntList(characteristic, haveNullTerminator)
        // The raw number is kept next to its display text.
        val manufacturerVersion = ints[0]
        val manufacturerDisplay = formatModelCode(manufacturerVersion)
        return CameraManufacturerContainer(
            manufacturerDisplay,
            manufacturerVersion
        )
    }
}
