package app.device.decode

import app.camera.settings.bytesToInt
import app.camera.settings.unsignedByteValue
import app.camera3.ProtocolContainer
import app.device.decode.BleCharacteristicResolver.BleCharacteristicDetails
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import timber.log.Timber

abstract class BaseCharacteristicParser<T : ResourceKey, C : ProtocolContainer> {

    abstract fun createCharacteristic(
        containerType: T,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): C

    /**
     * Bytes become unsigned 0–255 before the identifier byte is dropped, so a header of 0xFF never
     * appears as -1.
     */
    protected fun toIntList(characteristic: CharacteristicData, skipHeader: Boolean): List<Int> {
        return characteristic.data
                .map { it.unsignedByteValue() }
                .let { if (skipHeader) it.drop(1) else it }
    }

    protected fun toByteArray(characteristic: CharacteristicData, skipHeader: Boolean): ByteArray {
        // Without skipHeader the result is characteristic.data itself. With it, the result is a
        // new array without the first byte.
        return characteristic.data.let { if (skipHeader) it.drop(1).toByteArray() else it }
    }

    protected fun toInt(data: List<Int>) = data.bytesToInt()

    // The same three helpers in the extension form most subclasses call them in.
    @JvmName("toIntListExt")
    protected fun CharacteristicData.toIntList(skipHeader: Boolean) = toIntList(this, skipHeader)
    @JvmName("toByteArrayExt")
    protected fun CharacteristicData.toByteArray(skipHeader: Boolean) = toByteArray(this, skipHeader)
    @JvmName("toIntExt")
    protected fun List<Int>.toInt() = toInt(this)

    // Most significant byte first
    protected fun toUnsignedLong(data: List<Int>): Long {
        var result = 0uL
        // Reversing makes the last byte the least significant. For example, [0x01, 0x02] gives 2 +
        // (1 shl 8) = 258.
        data.reversed().forEachIndexed { index, value ->
            result += value.toULong() shl (index * 8)
        }
        return result.toLong()
    }

    fun parse(characteristic: CharacteristicData): C? {
        // skipHeader is true only when the resolver actually read an identifier byte from this
        // characteristic.
        val (type, skipHeader) = BleCharacteristicResolver.resolveTypeAndIdentifier(characteristic)
        return if (type != null) {
            createCharacteristic(type as T, characteristic, skipHeader)
        } else {
            // An unrecognised characteristic is logged with all of its raw bytes, header included,
            // and parsing yields null.
            Timber.e(
                "Unknown char ${characteristic.serviceUuid}: ${characteristic.uuid} -> data: ${
                toIntList(
                    characteristic,
                    false
                )
                }"
            )
            null
        }
    }

    /**
     * Builds a BLE characteristic data structure from a [BleCharacteristicDetails] object and a list of integer payload values.
     *
     * This function constructs a [CharacteristicData] by:
     * - Adding the identifier (if present) as the first byte of the payload.
     * - Converting all integer payload values into a byte array.
     * - Associating the BLE service and characteristic UUIDs.
     *
     * @param bleDetails An object containing the BLE service UUID, characteristic UUID, and an optional header/identifier byte.
     * @param data A list of unsigned byte values (0–255) representing the data payload.
     * @return The resulting [CharacteristicData] instance.
     */
    fun buildCharacteristic(
        bleDetails: BleCharacteristicDetails,
        data: List<Int>
    ): CharacteristicData {
        // The identifier goes in front of the payload. For example, identifier 5 with data [1, 2]
        // sends [5, 1, 2].
        val payload = if (bleDetails.identifier != null) {
            listOf(bleDetails.identifier) + data
        } else {
            data
        }

        return CharacteristicData(
            serviceUuid = bleDetails.serviceUUID,
            uuid = bleDetails.uuid,
            data = payload.map { it.toByte() }.toByteArray()
        )
    }

    fun buildCharacteristicForType(
        containerType: ResourceKey,
        data: List<Int>
    ): CharacteristicData {
        // No versionInfo is passed, so a LensInfoKey fails the require in resolveDetails.
        val bleDetails = BleCharacteristicResolver.resolveDetails(containerType)
        return buildCharacteristic(bleDetails, data)
    }

    fun build(containerType: ResourceKey, data: List<Int>): CharacteristicData =
        buildCharacteristicForType(containerType, data)

}
