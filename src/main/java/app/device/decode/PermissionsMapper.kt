/*
 * Unpacks a permission byte. Bits 0x40 and 0x80 become two flags and the low six bits become an
 * error code. The error builder then derives the characteristic error from that partial result.
 * For example, 0xC5 gives both flags true and code 5.
 */
package app.device.decode

import app.camera.settings.unsignedByteValue
import app.settings2.Permissions
import app.settings2.UserError

class PermissionsMapper(private val errorCodeMapper: ErrorMapper) {

    companion object {
        const val DEFAULT_SIZE = 8
    }

    fun createPermissions(resourceId: Int, byte: Byte): Permissions {
        val permBits = byte.unsignedByteValue()
        val permissions = Permissions(
            permBits and 0x40 != 0,
            permBits and 0x80 != 0,
            UserError(null, null, permBits and 0x3F),
            null,
        )
        // Done in a second step because buildPermissionError reads the flags and code of the first
        // result.
        return permissions.copy(
            characteristicError = errorCodeMapper.buildPermissionError(
                resourceId,
                permissions
            )
        )
    }
}
