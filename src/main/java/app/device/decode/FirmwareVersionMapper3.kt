/*
 * Builds a three-part firmware version either from raw characteristic bytes or from multi-line
 * text, using the injected FirmwareVersionMapper to create or parse each part. Two entry points
 * check different keys, a DFU key or a device info key, and then share the same byte parsing. Each
 * result is logged at warning level before it is returned.
 */
package app.device.decode

import app.camera3.FwVersionContainer2
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import timber.log.Timber

/** Firmware version mapper: characteristic to firmware version container */
class FirmwareVersionMapper3(
    private val firmwareVersionMapper: FirmwareVersionMapper,
):
    BaseCharacteristicParser<ResourceKey.DeviceInfoKey, FwVersionContainer2>() {

    private fun parseCharacteristic(characteristic: CharacteristicData, signed: Boolean): FwVersionContainer2 {
        val dataArray = characteristic.toIntList(signed)

        // Six values hold three two-number versions padded with zeros, so [1,2,3,4,5,6] gives
        // (1,2,0,0), (3,4,0,0) and (5,6,0,0).
        if (dataArray.count() == 6) {
            val hwVersion = firmwareVersionMapper.createVersion(dataArray[0], dataArray[1], 0, 0)
            val d2Version = firmwareVersionMapper.createVersion(dataArray[2], dataArray[3], 0, 0)
            val d3Version = firmwareVersionMapper.createVersion(dataArray[4], dataArray[5], 0, 0)

            val version = FwVersionContainer2(hwVersion, d2Version, d3Version)

            Timber.w("Received FW version $version [$dataArray]")

            return version
        } else {
            // Otherwise four values are read per version; fewer than twelve values throw
            // IllegalArgumentException, and values past the twelfth are ignored.
            require(dataArray.count() >= 12)

            val hwVersion = firmwareVersionMapper.createVersion(dataArray[0], dataArray[1], dataArray[2], dataArray[3])
            val d2Version = firmwareVersionMapper.createVersion(dataArray[4], dataArray[5], dataArray[6], dataArray[7])
            val d3Version = firmwareVersionMapper.createVersion(dataArray[8], dataArray[9], dataArray[10], dataArray[11])

            val version = FwVersionContainer2(hwVersion, d2Version, d3Version)

            Timber.w("Received FW version $version [$dataArray]")

            return version
        }
    }

    fun parseEntityVersion(firmwareVersionStr: String): FwVersionContainer2 {
        // Only the first three lines are used; fewer lines throw IndexOutOfBoundsException, and a
        // line that is empty after trimming makes substring(1) throw.
        val versionStrings = firmwareVersionStr.lines()

        // The first character of each trimmed line is dropped before the rest is parsed.
        val hwVersion = firmwareVersionMapper.parseVersion(versionStrings[0].trim().substring(1))
        val d2Version = firmwareVersionMapper.parseVersion(versionStrings[1].trim().substring(1))
        val d3Version = firmwareVersionMapper.parseVersion(versionStrings[2].trim().substring(1))

        val version = FwVersionContainer2(hwVersion, d2Version, d3Version)

        Timber.w("Parsed (entity) FW version $version [$firmwareVersionStr]")

        return version
    }

    fun parseTypedCharacteristic(type: ResourceKey.DfuKey, characteristic: CharacteristicData, signed: Boolean):
        FwVersionContainer2 {
        require(type == FwVersionContainer2.fwVersionType)
        return parseCharacteristic(characteristic, signed)
    }

    override fun createCharacteristic(type: ResourceKey.DeviceInfoKey, characteristic: CharacteristicData, signed: Boolean):
        FwVersionContainer2 {
        require(type == FwVersionContainer2.fwVersionProperty)
        return parseCharacteristic(characteristic, signed)
    }

}
