/*
 * Decodes the barcode state characteristic into a BarcodeStateContainer, or patches the timeout of
 * an existing one. createCharacteristic reads three values in order, storing the first as
 * maxLength, the second as timeout, and passing the third to PermissionsMapper as a permission
 * byte. withCharacteristic copies a container and replaces only the timeout.
 */
package app.device.decode


import com.jallalio.unleashed.R
import app.camera.settings.unsignedByteValue
import app.camera3.BarcodeStateContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * Config Value
 */
class ConfigMapper(
    private val permissionsMapper: PermissionsMapper,
) : BaseCharacteristicParser<ResourceKey.DataKey, BarcodeStateContainer>() {
    override fun createCharacteristic(
        type: ResourceKey.DataKey,
        characteristic: CharacteristicData,
        extended: Boolean,
    ): BarcodeStateContainer {
        require(type == BarcodeStateContainer.getType())

        // At least three values are needed, since the indices below are read without a size check.
        val values: List<Int> = characteristic.toIntList(extended)
        val centering = values[0]
        val timeout = values[1]
        val permissions = values[2]

        // Only the low 8 bits of the third value reach the permission mapper, so 0x1FF becomes
        // byte 0xFF.
        return BarcodeStateContainer(
            maxLength = centering,
            timeout = timeout,
            permissions = permissionsMapper.createPermissions(R.string.error_set_barcode_state, (permissions and 0xff).toByte()),
        )
    }

    fun withCharacteristic(barcodeStateContainer: BarcodeStateContainer, characteristic: CharacteristicData): BarcodeStateContainer {
        // Reads the first raw byte, ignoring any extended form of the data.
        val timeout = characteristic.data[0].unsignedByteValue()
        return barcodeStateContainer.copy(timeout = timeout)
    }
}
