package app.device.decode

import app.camera.settings.unsignedByteValue
import app.camera3.BarcodeDataContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import java.nio.charset.StandardCharsets
import app.logging.Logger

object BarcodeMapper : BaseCharacteristicParser<ResourceKey.DataKey, BarcodeDataContainer>() {
    /**
     * Any exception is logged and gives an empty string, so a bad packet loses its text rather
     * than failing the parse.
     */
    private fun ByteArray.getStringsFromArray(): String {
        return try {
            this.toString(StandardCharsets.US_ASCII)
        } catch (e: Exception) {
            Logger.e(e, "Error parsing barcode, data [$this]")
            ""
        }
    }

    /**
     * Convert characteristic to a barcode container
     */
    private fun parseBarcode(characteristic: CharacteristicData, extended: Boolean): BarcodeDataContainer {
        // Layout is byte 0 for total length, byte 1 for start number, then ASCII text. Fewer than
        // two bytes throws. Exactly two gives an empty string.
        val data = characteristic.toByteArray(extended)
        // Read unsigned, so the range is 0 to 255.
        val totalLength = data[0].unsignedByteValue()
        val startNumber = data[1].unsignedByteValue()
        val barcodeString = data.drop(2).toByteArray().getStringsFromArray()

        return BarcodeDataContainer(barcodeString, startNumber, totalLength)
    }

    override fun createCharacteristic(type: ResourceKey.DataKey, characteristic: CharacteristicData, extended: Boolean): BarcodeDataContainer {
        require(type == BarcodeDataContainer.getType())
        return parseBarcode(characteristic, extended)
    }

    /**
     * Reuse an existing BarcodeDataContainer objects to add the targeted values
     */
    fun updateBarcode(
        type: ResourceKey.DataKey,
        characteristic: CharacteristicData,
        extended: Boolean,
        dataContainer: BarcodeDataContainer?
    ): BarcodeDataContainer {
        require(type == BarcodeDataContainer.getType())
        val characteristicData = characteristic.toByteArray(extended)

        // Order matters. A missing container or one with a valid length starts over from this
        // packet. Only an incomplete container is appended to.
        return if (dataContainer == null) {
            // If we don't have a copy of the barcode yet, build a new simple barcode object
            parseBarcode(characteristic, extended)
        } else if (dataContainer.hasValidLength()) {
            // Build a new object here too, it has a valid length and we're overwriting it
            parseBarcode(characteristic, extended)
        } else {
            // Append the incoming data to the existing barcode
            val barcodeValue = dataContainer.barcode
            // The two header bytes are skipped and the rest of the packet is decoded as text.
            val barcodeData = characteristicData.drop(2).toByteArray().getStringsFromArray()
            // The copy keeps the existing start number and total length.
            dataContainer.copy(barcode = barcodeValue + barcodeData)
        }
    }

    /**
     * Construct a barcode container from the current container and an incoming characteristic
     * This is used when combining characteristics in case barcode portions are split across multiple packets
     */
    fun fromCharacteristic(barcodeDataContainer: BarcodeDataContainer, characteristic: CharacteristicData): BarcodeDataContainer {
        // Reads the raw data, not the extended conversion. The result is built from this packet
        // alone, with errorCode reset to 0.
        val incomingLength = characteristic.data[0].unsignedByteValue()
        val barcodeString = characteristic.data.drop(2).toByteArray().getStringsFromArray()

        return BarcodeDataContainer(barcode = barcodeString, errorCode = 0, dataLength = incomingLength)
    }

    fun encodeBarcode(barcode: String, startNumber: Int): CharacteristicData {
        // Characters outside US-ASCII are encoded as '?'.
        val barcodeBytes = barcode.toByteArray(StandardCharsets.US_ASCII)
        // The length byte keeps only the low 8 bits of the byte count, so 300 bytes writes 44. The
        // start number is cut the same way.
        val data = byteArrayOf(
            barcodeBytes.size.toByte(),
            startNumber.toByte(),
        ) + barcodeBytes
        // Bytes are passed back as unsigned ints from 0 to 255.
        return buildCharacteristicForType(BarcodeDataContainer.getType(), data.map { it.unsignedByteValue() })
    }
}
