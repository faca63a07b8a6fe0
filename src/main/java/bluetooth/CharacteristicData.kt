/*
 * Holds one characteristic's value with its service and characteristic UUIDs, and compares
 * instances by the contents of the byte array rather than by array identity.
 */
package bluetooth

import java.util.UUID

class CharacteristicData (
    val serviceUuid: UUID,
    val uuid: UUID,
    val data:ByteArray
) {
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other != null && other is CharacteristicData -> {
                serviceUuid == other.serviceUuid && uuid == other.uuid && data.contentEquals(other.data)
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = serviceUuid.hashCode()
        // XOR combines the three hashes, so it stays consistent with equals; data arrays with
        // equal contents give equal hashes.
        result = result xor uuid.hashCode() xor data.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "CharacteristicData ${serviceUuid.toString()} : ${uuid.toString()} -> data [${data.contentToString()}]"
    }

}
