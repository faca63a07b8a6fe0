/*
 * Reads the older firmware revision characteristic, which carries three versions as text, into the
 * same three-part container the newer parser produces. An eleven-byte value is read as single
 * ASCII digits at fixed positions. A longer value is decoded as text and split into numbers. A
 * shorter one falls back to default versions after an error is logged.
 */
package app.device.decode

import app.camera3.FwVersionContainer
import app.camera3.FwVersionContainer2
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import timber.log.Timber

/** Firmware version mapper (legacy): characteristic to firmware version container */
object OldFirmwareVersionMapper:
    BaseCharacteristicParser<ResourceKey.DeviceInfoKey, FwVersionContainer2>() {

    /**
     * Decodes the bytes with the platform default charset; if that throws, the stack trace is
     * printed and a marker text holding the integer values is returned so that logging can go on.
     */
    private fun CharacteristicData.toCharacteristicText(): String {
        return try {
            String(this.data)
        } catch (e: Exception) {
            e.printStackTrace()
            ">> Parsing error : ${this.toIntList(false)} <<"
        }
    }

    /**
     * Called with no arguments this yields (1, 0, 0, 0), the fallback for unusable parts.
     */
    private fun createVersion(hardwareGen: Int = 1, hardwareVer: Int = 0): FwVersionContainer {
        return FwVersionContainer(hardwareGen, hardwareVer, 0, 0)
    }

    override fun createCharacteristic(type: ResourceKey.DeviceInfoKey, characteristic: CharacteristicData, signed: Boolean):
        FwVersionContainer2 {
        require(type == FwVersionContainer2.fwVersionOldProperty)

        // Besides the type check above, only the firmware revision UUID is accepted.
        require(characteristic.uuid == BleCharacteristicResolver.BleUuids.firmwareRevision)

        val dataArray = characteristic.toIntList(signed)

        val fw1Version: FwVersionContainer2
        if (dataArray.count() == 11) {
            // Each digit is its character code minus that of '0'; the text "1.2-3.4-5.6" is eleven
            // bytes and gives (1,2), (3,4) and (5,6), and the bytes at odd positions are skipped
            // unchecked.
            val fw1Hw = dataArray[0] - '0'.toInt()
            val fw1Ver = dataArray[2] - '0'.toInt()

            val fw2Hw = dataArray[4] - '0'.toInt()
            val fw2Ver = dataArray[6] - '0'.toInt()
            val fw3Hw = dataArray[8] - '0'.toInt()
            val fw3Ver = dataArray[10] - '0'.toInt()

            val version1 = createVersion(fw1Hw, fw1Ver)
            val version2 = createVersion(fw2Hw, fw2Ver)
            val version3 = createVersion(fw3Hw, fw3Ver)

            fw1Version = FwVersionContainer2(version1, version2, version3)

            Timber.w("Received (OLD) FW version $fw1Version [${characteristic.toCharacteristicText()}]")
        } else {
            if (dataArray.count() > 11) {
                val fwVersions = characteristic.toCharacteristicText()

                // For "10.2-3.0-4.1" this gives three parts, each split on dots into numbers such
                // as [10, 2]; fewer than three parts or fewer than two numbers throw
                // IndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
                val fwStrings = fwVersions.split("-")

                val fw1Raw = fwStrings[0].split(".").map { s -> s.toInt() }
                var version1 = createVersion(fw1Raw[0], fw1Raw[1])
                // A version whose major is 255 is replaced by the default version.
                if (version1.major == 255)
                    version1 = createVersion()
                val fw2Raw = fwStrings[1].split(".").map { s -> s.toInt() }
                var version2 = createVersion(fw2Raw[0], fw2Raw[1])
                if (version2.major == 255)
                    version2 = createVersion()
                val fw3Raw = fwStrings[2].split(".").map { s -> s.toInt() }
                var version3 = createVersion(fw3Raw[0], fw3Raw[1])
                if (version3.major == 255)
                    version3 = createVersion()

                fw1Version = FwVersionContainer2(version1, version2, version3)
            } else {
                // The text is decoded here only for the log message.
                Timber.e("Error parsing OLD FW string: ${characteristic.toCharacteristicText()}")

                val version1 = createVersion()
                val version2 = createVersion()
                val version3 = createVersion()

                fw1Version = FwVersionContainer2(version1, version2, version3)
            }
        }

        return fw1Version
    }
}
