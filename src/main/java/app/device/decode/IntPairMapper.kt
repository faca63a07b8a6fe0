package app.device.decode

import app.camera3.BleProtocolVersionContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * BLE protocol version: the first value is the major, the second the minor version.
 */
object IntPairMapper : BaseCharacteristicParser<ResourceKey.DeviceInfoKey, BleProtocolVersionContainer>() {

    override fun createCharacteristic(
        containerType: ResourceKey.DeviceInfoKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): BleProtocolVersionContainer {
        require(containerType == BleProtocolVersionContainer.getBleProtocolVersionType())
        val ints = toIntList(characteristic, skipHeader)
        // Fewer than two values throws IndexOutOfBoundsException; extra values are ignored.
        return BleProtocolVersionContainer(ints[0], ints[1])
    }
}
