/*
 * Maps resource keys to BLE service and characteristic UUIDs for outgoing writes, and maps
 * incoming characteristics back to resource keys. For writes, resolveDetails picks the service
 * from the key's family and asks UuidTypeTable for the characteristic UUID and an optional
 * identifier byte. For reads, resolveTypeAndIdentifier first uses isValidForService to decide
 * whether byte 0 is an identifier, then looks up the UUID and that byte in UuidTypeTable. The
 * Boolean it returns tells the parsers whether to skip that byte. BleUuids holds the fixed UUIDs
 * the when-branches compare against, each built from a 4-character short form.
 */
package app.device.decode

import app.ble.uuidtable.UuidTypeTable
import app.camera.settings.unsignedByteValue
import app.camera3.BleProtocolVersionContainer
import app.settings2.ResourceKey
import app.settings2.ResourceKey.AppSettingKey
import app.settings2.ResourceKey.CameraControlKey
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.ResourceKey.CameraStatusKey
import app.settings2.ResourceKey.DeviceInfoKey
import app.settings2.ResourceKey.DeviceStateKey
import app.settings2.ResourceKey.DfuKey
import app.settings2.ResourceKey.DataKey
import app.settings2.ResourceKey.LensInfoKey
import app.settings2.ResourceKey.LocationKey
import app.settings2.ResourceKey.PayloadKey
import app.settings2.ResourceKey.RampStatusKey
import app.settings2.ResourceKey.ScannerKey
import app.settings2.ResourceKey.SystemActionKey
import bluetooth.CharacteristicData
import timber.log.Timber
import java.util.UUID

object BleCharacteristicResolver {

    fun resolveDetails(
        containerType: ResourceKey,
        versionInfo: BleProtocolVersionContainer? = null
    ): BleCharacteristicDetails {
        // The service follows from the key's family alone, except for lens info. A key of any
        // other ResourceKey type throws IllegalArgumentException, so a new key family must be
        // added here or writes for it fail.
        val serviceUuid: UUID = when (containerType) {
            is DeviceInfoKey -> BleUuids.deviceInfoService
            is CameraSettingKey -> BleUuids.endpoint0100
            is CameraControlKey -> BleUuids.endpoint0100
            is CameraStatusKey -> BleUuids.endpoint0100
            is LensInfoKey -> {
                // Lens info has no fixed service, so callers must pass the version container for
                // it, and a null one fails require with IllegalArgumentException. Example: major 4
                // or 5 selects endpoint0100, and major 3 selects generic0000.
                require(versionInfo != null)
                if (versionInfo.major >= 4) {
                    BleUuids.endpoint0100
                } else {
                    BleUuids.generic0000
                }
            }
            is SystemActionKey -> BleUuids.endpoint0200
            is AppSettingKey -> BleUuids.endpoint0200
            is RampStatusKey -> BleUuids.endpoint0200
            is ScannerKey -> BleUuids.endpoint0200
            is DeviceStateKey -> BleUuids.endpoint0200
            is LocationKey -> BleUuids.endpoint0300
            is PayloadKey -> BleUuids.endpoint0400
            is DataKey -> BleUuids.endpoint0500
            is DfuKey -> BleUuids.dfuService
            else -> throw IllegalArgumentException("Unknown containerType $containerType")
        }

        // versionInfo is passed on unchanged, so for keys other than lens info it may be null
        // here.
        val (uuid, identifier) = UuidTypeTable.findUuidForType(containerType, versionInfo)
        return BleCharacteristicDetails(
            serviceUUID = serviceUuid,
            uuid = uuid,
            identifier = identifier
        )
    }

    /**
     * Delegates entirely to UuidTypeTable.mapToUuid, and any null result comes from there.
     */
    fun normalizeUuid(uuid: UUID): UUID? {
        return UuidTypeTable.mapToUuid(uuid)
    }

    /**
     * Returns only the service UUID for a key. Unlike resolveDetails it needs no version: lens
     * info always maps to endpoint0100, and an unrecognised key is logged and gives null instead
     * of throwing.
     */
    fun getUuidForType(type: ResourceKey): UUID? {
        return when (type) {
            is DeviceInfoKey -> BleUuids.deviceInfoService
            is CameraSettingKey -> BleUuids.endpoint0100
            is CameraControlKey -> BleUuids.endpoint0100
            is LensInfoKey -> BleUuids.endpoint0100
            is CameraStatusKey -> BleUuids.endpoint0100
            is SystemActionKey -> BleUuids.endpoint0200
            is AppSettingKey -> BleUuids.endpoint0200
            is RampStatusKey -> BleUuids.endpoint0200
            is ScannerKey -> BleUuids.endpoint0200
            is DeviceStateKey -> BleUuids.endpoint0200
            is LocationKey -> BleUuids.endpoint0300
            is PayloadKey -> BleUuids.endpoint0400
            is DataKey -> BleUuids.endpoint0500
            is DfuKey -> BleUuids.dfuService
            else -> {
                Timber.e("Can't recognize type -> $type")
                null
            }
        }
    }

    /**
     * Judged on the service and characteristic UUIDs only; the payload bytes are not read.
     */
    fun isValid(data: CharacteristicData): Boolean {
        return isValidForService(serviceUuid = data.serviceUuid, uuid = data.uuid)
    }

    /**
     * Example: service endpoint0200, characteristic endpoint0201 and data [5, 9] give identifier
     * 5, so a parser drops the 5 and reads [9]. The same data on endpoint0205 gives identifier
     * null, and the lookup uses the UUID alone. An empty payload also gives null.
     */
    fun resolveTypeAndIdentifier(characteristicData: CharacteristicData): Pair<ResourceKey?, Boolean> {
        // The identifier byte is only read for characteristics that carry one
        val characteristicIdentifier =
            if (isValid(characteristicData)) characteristicData.data.getOrNull(0)?.unsignedByteValue() else null

        // The Boolean is true exactly when an identifier byte was read, so skipping the header and
        // looking up by identifier always go together.
        return resolveContainerType(
            uuid = characteristicData.uuid,
            identifier = characteristicIdentifier
        ) to (characteristicIdentifier != null)
    }

    /**
     * A null result means the table has no entry for this UUID and identifier;
     * BaseCharacteristicParser.parse logs that case and returns null.
     */
    fun resolveContainerType(uuid: UUID, identifier: Int?): ResourceKey? =
        UuidTypeTable.getContainerType(uuid, identifier)

    /**
     * Decides whether a characteristic's first byte is an identifier. 0100 always has one. 0200
     * has one except on 0205–0207, and 0300 except on 0301. Every other service, device info
     * included (its entries in UuidTypeTable carry no identifier), never has one.
     */
    fun isValidForService(
        serviceUuid: UUID,
        uuid: UUID
    ) = when (serviceUuid) {
        BleUuids.endpoint0100 -> {
            true
        }

        BleUuids.deviceInfoService -> false

        BleUuids.generic0000 -> {
            false
        }

        BleUuids.endpoint0200 -> {
            !(uuid == BleUuids.endpoint0205 || uuid == BleUuids.endpoint0206 || uuid == BleUuids.endpoint0207)
        }

        BleUuids.endpoint0300 -> {
            uuid != BleUuids.endpoint0301
        }

        BleUuids.endpoint0400,
        BleUuids.endpoint0500 -> false

        BleUuids.dfuService -> false

        else -> false
    }

    /**
     * Short forms must be exactly 4 characters, and the two builders splice them into a fixed
     * template. These are object initializers, so a malformed short form makes the first access to
     * BleUuids fail to initialise the object.
     */
    object BleUuids {
        /**
         * These equal endpoint0200, endpoint0300 and endpoint0500 below by value, so they match
         * them in any == or when comparison.
         */
        val LEGACY_0200 = toCustomBaseUuid("0200")
        val LEGACY_0300 = toCustomBaseUuid("0300")
        val LEGACY_0500 = toCustomBaseUuid("0500")
        val LEGACY_0900 = toCustomBaseUuid("0900")

        // Notifications flag descriptor
        val clientConfigUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        // Using custom base with specific shortened UUID
        val E7DD_UUID = toCustomBaseUuid("E7DD")
        val DADA_UUID = toCustomBaseUuid("DADA")

        // Services
        val deviceInfoService: UUID = toBluetoothBaseUuid("180a")
        val endpoint0100: UUID = toCustomBaseUuid("0100")
        val endpoint0200: UUID = toCustomBaseUuid("0200")
        val endpoint0300: UUID = toCustomBaseUuid("0300")
        val endpoint0400: UUID = toCustomBaseUuid("0400")
        val endpoint0500: UUID = toCustomBaseUuid("0500")
        val dfuService: UUID = toBluetoothBaseUuid("fe59")


        // Device Info UUIDs - Official Base
        val modelNumber: UUID = toBluetoothBaseUuid("2a24")
        val serialNumber: UUID = toBluetoothBaseUuid("2a25")
        val firmwareRevision = toBluetoothBaseUuid("2a26")
        val deviceManufacturer = toBluetoothBaseUuid("2a29")

        // Using custom base with specific shortened UUID
        val generic0000: UUID = toCustomBaseUuid("0000")
        val generic0001: UUID = toCustomBaseUuid("0001")
        val generic0002: UUID = toCustomBaseUuid("0002")

        // Custom Endpoints (0x0100 Service) - using custom base with specific shortened UUID
        val endpoint0101: UUID = toCustomBaseUuid("0101")
        val endpoint0102: UUID = toCustomBaseUuid("0102")
        val endpoint0103: UUID = toCustomBaseUuid("0103")
        val endpoint0104: UUID = toCustomBaseUuid("0104")

        // Custom Endpoints (0x0200 Service) - using custom base with specific shortened UUID
        val endpoint0201: UUID = toCustomBaseUuid("0201")
        val endpoint0202: UUID = toCustomBaseUuid("0202")
        val endpoint0203: UUID = toCustomBaseUuid("0203")
        val endpoint0204: UUID = toCustomBaseUuid("0204")
        val endpoint0205: UUID = toCustomBaseUuid("0205")
        val endpoint0206: UUID = toCustomBaseUuid("0206")
        val endpoint0207: UUID = toCustomBaseUuid("0207")

        // Custom Endpoints (0x0300 Service) - using custom base with specific shortened UUID
        val endpoint0301: UUID = toCustomBaseUuid("0301")
        val endpoint0302: UUID = toCustomBaseUuid("0302")

        // Custom Endpoints (0x0400 Service) - using custom base with specific shortened UUID
        val endpoint0401: UUID = toCustomBaseUuid("0401")
        val endpoint0402: UUID = toCustomBaseUuid("0402")

        // Custom Endpoints (0x0500 Service) - using custom base with specific shortened UUID
        val endpoint0501: UUID = toCustomBaseUuid("0501")
        val endpoint0502: UUID = toCustomBaseUuid("0502")

        // Other special UUIDs - full proprietary UUIDs
        val proprietary8ec90001 = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50")
        val proprietary8ec90002 = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50")
        val proprietary8ec90003 = UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50")
        val proprietary8ec9f000: UUID = UUID.fromString("8ec9f000-f315-4f60-9fb8-838830daea50")
        val proprietary8ec9f001: UUID = UUID.fromString("8ec9f001-f315-4f60-9fb8-838830daea50")
        val proprietary8ec9f002: UUID = UUID.fromString("8ec9f002-f315-4f60-9fb8-838830daea50")

        // Vendor UUIDs - using custom base with specific shortened UUIDs
        val vendorFf01: UUID = toCustomBaseUuid("ff01")
        val vendorFf02: UUID = toCustomBaseUuid("ff02")
        val vendorFf03: UUID = toCustomBaseUuid("ff03")
        val vendorFf04: UUID = toCustomBaseUuid("ff04")
        val vendorFf05: UUID = toCustomBaseUuid("ff05")

        /**
         * Builds a UUID on the standard Bluetooth base. For example, "2a24" gives
         * 00002a24-0000-1000-8000-00805f9b34fb. A wrong length or non-hex input is rethrown as
         * IllegalArgumentException naming the input, and the original cause is dropped.
         */
        private fun toBluetoothBaseUuid(shortUuid: String): UUID {
            try {
                require(shortUuid.length == 4)
                return UUID.fromString("0000$shortUuid-0000-1000-8000-00805f9b34fb")
            } catch (e: Exception) {
                throw IllegalArgumentException("Unable to create official UUID from shortUuid [$shortUuid]")
            }
        }

        /**
         * Same scheme on this code's own base: "0100" gives f0010100-f001-f001-f001-f001f001f001.
         * Errors are rethrown in the same way.
         */
        private fun toCustomBaseUuid(shortUuid: String): UUID {
            try {
                require(shortUuid.length == 4)
                return UUID.fromString("f001$shortUuid-f001-f001-f001-f001f001f001")
            } catch (e: Exception) {
                throw IllegalArgumentException("Unable to create UUID from shortUuid [$shortUuid]")
            }
        }

        const val CHUNK_SIZE = 8
    }

    /**
     * Passed to buildCharacteristic, where a null identifier means no header byte is put before
     * the payload.
     */
    class BleCharacteristicDetails(
        val serviceUUID: UUID,
        val uuid: UUID,
        val identifier: Int?
    ) {
        /**
         * Compares all three fields by value, so two lookups of the same key are equal even though
         * they are separate instances.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BleCharacteristicDetails) return false

            if (serviceUUID != other.serviceUUID) return false
            if (uuid != other.uuid) return false
            if (identifier != other.identifier) return false

            return true
        }

        /**
         * A null identifier hashes as 0. Details with identifier null and with identifier 0
         * therefore share a hash, but equals still tells them apart, which keeps the
         * equals/hashCode contract.
         */
        override fun hashCode(): Int {
            var result = serviceUUID.hashCode()
            result = 31 * result + uuid.hashCode()
            result = 31 * result + (identifier ?: 0)
            return result
        }

        override fun toString(): String {
            return "BleCharacteristicDetails(serviceUUID=$serviceUUID, uuid=$uuid, identifier=$identifier)"
        }
    }
}
