/*
 * Decodes registry-scanner notifications into one of two containers, and builds the payloads
 * written back to the same register characteristic.
 */
package app.device.decode

import app.setting.AccessoryRegisterContainer
import app.setting.AccessoryRegistryScanContainer
import app.setting.RegistryContainer
import app.settings2.ResourceKey.ScannerKey
import bluetooth.CharacteristicData

object ContainerCharacteristicParser :
    BaseCharacteristicParser<ScannerKey, RegistryContainer>() {

    override fun createCharacteristic(
        containerType: ScannerKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): RegistryContainer {
        require(containerType == RegistryContainer.register)
        val ints = this.toIntList(characteristic, skipHeader)
        // A first value of 128 or more marks a scan result. For example, [130, 2, 65, 66] gives
        // item 130, type 2 and name "AB", while [7, 65] gives a register entry with id 7 and name
        // "A". An empty payload throws IndexOutOfBoundsException.
        return if (ints[0] >= 128) {
            val scanItemId = ints[0]
            val itemType = ints[1]
            val deviceName = String(ints.drop(2).map { it.toByte() }.toByteArray(), Charsets.US_ASCII)
            AccessoryRegistryScanContainer(scanItemId, itemType, deviceName)
        } else {
            val id = ints[0]
            val deviceName = String(ints.drop(1).map { it.toByte() }.toByteArray(), Charsets.US_ASCII)
            AccessoryRegisterContainer(id, deviceName)
        }
    }
    /**
     * Any register identifier is put before the listed values, and each value above 255 wraps in
     * toByte.
     */
    fun createPairCharacteristic(command: Int, param: Int): CharacteristicData {
        return buildCharacteristicForType(
            containerType = RegistryContainer.register,
            data = listOf(command, param)
        )
    }
    /**
     * Uses the same frame as createPairCharacteristic, with the first value fixed at 1.
     */
    fun createSingleCharacteristic(command: Int): CharacteristicData {
        return buildCharacteristicForType(
            containerType = RegistryContainer.register,
            data = listOf(1, command)
        )
    }
}
