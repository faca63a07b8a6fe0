/*
 * Decodes transfer metadata and builds request characteristics. Incoming data holds an id at byte
 * 0, a kind at byte 1, a four-byte size at bytes 2 to 5, and kind-specific fields from byte 6 on.
 * Kinds 0 to 3 each map to one container type, and any other kind throws. The three-argument
 * createCharacteristic goes the other way: it packs an id and two type bytes into a seven-byte
 * message for the metadata UUID.
 */
package app.device.decode

import app.camera3.TransferEvGraphMetadataContainer
import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferMetadataContainer
import app.camera3.TransferObjectListChangedMetadataContainer
import app.camera3.TransferObjectListMetadataContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import java.nio.ByteBuffer

object TransferMapper :
    BaseCharacteristicParser<ResourceKey.PayloadKey, TransferMetadataContainer>() {

    /**
     * Fields run up to byte 28. Byte 29 holds a list length n, the list occupies bytes 30 to 29+n,
     * byte 30+n holds a text length m, and m UTF-8 bytes follow. For example, ints[29]=2 puts the
     * list at 30–31, and ints[32]=3 puts the text at 33–35.
     */
    private fun createKind0(
        metaId: Int,
        metaSize: Int,
        metaType: Int,
        ints: List<Int>
    ) = TransferImageMetadataContainer(
        metaId,
        metaSize,
        toInt(ints.subList(6, 10)),
        toInt(ints.subList(10, 12)),
        toInt(ints.subList(12, 14)),
        toInt(ints.subList(14, 18)),
        toInt(ints.subList(18, 22)),
        toInt(ints.subList(22, 26)),
        ints[26],
        ints[27],
        ints[28],
        ints.subList(30, ints[29] + 30),
        ints.subList(ints[29] + 31, ints[29] + 31 + ints[29 + ints[29] + 1]).map { num: Int -> num.toByte() }
            .toByteArray().toString(Charsets.UTF_8),
    )

    private fun createKind1(
        metaId: Int,
        metaSize: Int,
        metaType: Int,
        ints: List<Int>
    ) = TransferObjectListMetadataContainer(
        metaId,
        metaSize,
        toInt(ints.subList(6, 10)),
    )

    private fun createKind2(
        metaId: Int,
        metaSize: Int,
        metaType: Int,
        ints: List<Int>
    ): TransferObjectListChangedMetadataContainer {
        // A count above zero means ADD; any other value, including 0, means DELETE.
        val objectCount = toInt(ints.subList(6, 10))
        return TransferObjectListChangedMetadataContainer(
            metaId,
            metaSize,
            objectCount,
            if (objectCount > 0) {
                TransferObjectListChangedMetadataContainer.Operation.ADD
            } else {
                TransferObjectListChangedMetadataContainer.Operation.DELETE
            },
        )
    }

    private fun createKind3(
        metaId: Int,
        metaSize: Int,
        metaType: Int,
        ints: List<Int>
    ) = TransferEvGraphMetadataContainer(
        metaId,
        metaSize,
        toInt(ints.subList(6, 10)),
    )

    override fun createCharacteristic(
        type: ResourceKey.PayloadKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): TransferMetadataContainer {
        require(type == TransferMetadataContainer.getMetaDataType())
        val ints = toIntList(characteristic, haveNullTerminator)
        val metaId = ints[0]
        val metaType = ints[1]
        val metaSize = toInt(ints.subList(2, 6))
        // Unknown kinds yield null, and the elvis below turns that into IllegalArgumentException,
        // with the raw values in the message.
        return when (metaType) {
            0 -> createKind0(metaId, metaSize, metaType, ints)
            1 -> createKind1(metaId, metaSize, metaType, ints)
            2 -> createKind2(metaId, metaSize, metaType, ints)
            3 -> createKind3(metaId, metaSize, metaType, ints)
            else -> null
        } ?: throw IllegalArgumentException("Unknown Transfer kind $metaType, recevied $ints")
    }

    /**
     * Passes 0 in the kind position and the given kind as the final byte.
     */
    fun createIdCharacteristic(transferId: Int, kind: Int) =
        createCharacteristic(transferId, 0, kind)

    fun createCharacteristic(
        id: Int,
        kind: Int,
        payloadType: Int,
    ): CharacteristicData {
        // Layout is a zero byte, the id in ByteBuffer's big-endian order, then kind and
        // payloadType cut to their low byte. For example, id 258, kind 1 and payloadType 2 give
        // [0,0,0,1,2,1,2].
        val all = byteArrayOf(0) + ByteBuffer.allocate(4).putInt(id)
            .array() + byteArrayOf(kind.toByte()) + byteArrayOf(payloadType.toByte())
        val uuid = BleCharacteristicResolver.resolveDetails(
            TransferMetadataContainer.getMetaDataType()
        )
        return CharacteristicData(uuid.serviceUUID, uuid.uuid, all)
    }
}
