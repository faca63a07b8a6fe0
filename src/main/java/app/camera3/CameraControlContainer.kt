package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey.Camera

/**
 * As a data class, equality covers type, permissions, the current coded value and the allowed
 * coded values.
 */
data class CameraControlContainer(
    override val type: Camera.Control,
    override val permissions: Permissions,
    override val currentCodedValue: Int,
    override val allowedCodedValues: List<Int>
) : AllowedValuesContainer(type, permissions, currentCodedValue, allowedCodedValues) {

    val isWritable: Boolean
        get() = permissions.available

    val isReadable: Boolean
        get() = permissions.writeable
}
