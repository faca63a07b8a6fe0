/*
 * Decodes the conversion-table version characteristic from its first two values, in order, into a
 * ConversionTableVersionContainer.
 */
package app.device.decode

import app.camera3.ConversionTableVersionContainer
import app.settings2.ResourceKey.DeviceInfoKey
import bluetooth.CharacteristicData

object PairCharacteristicParser :
    BaseCharacteristicParser<DeviceInfoKey, ConversionTableVersionContainer>() {

    override fun createCharacteristic(
        type: DeviceInfoKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): ConversionTableVersionContainer {
        require(type == ConversionTableVersionContainer.type)
        // Fewer than two values throws IndexOutOfBoundsException, and any further values are
        // ignored.
        val ints = this.toIntList(characteristic, skipHeader)
        return ConversionTableVersionContainer(ints[0], ints[1])
    }
}
