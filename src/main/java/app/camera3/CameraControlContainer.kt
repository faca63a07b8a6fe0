/*
 * Pairs a camera control key with its permissions and allowed coded values, and exposes the
 * permission flags as read and write checks.
 */
package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey.CameraControlKey

data class CameraControlContainer(
    override val type: CameraControlKey,
    override val permissions: Permissions,
    override val index: Int,
    override val allowedCodedValues: List<Int>
) : AllowedValuesContainer(type, permissions, index, allowedCodedValues) {

    val isWritable: Boolean
        get() = permissions.writeable

    val isReadable: Boolean
        get() = permissions.available
}
