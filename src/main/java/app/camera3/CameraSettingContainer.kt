/*
 * Holds one camera setting: its key, permissions, current and default values, and the list of
 * allowed values. Equality, hashing and text output are written out by hand over all five fields,
 * so two containers match only when every field matches, allowed values included.
 */
package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.SettingValue

data class CameraSettingContainer(
    override val type: CameraSettingKey,
    override val permissions: Permissions,
    override val currentValue: SettingValue,
    override val defaultValue: SettingValue,
    override val allowedValues: List<SettingValue>
) : SettingContainer(type, permissions, currentValue, defaultValue, allowedValues) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraSettingContainer) return false

        if (type != other.type) return false
        if (permissions != other.permissions) return false
        if (currentValue != other.currentValue) return false
        if (defaultValue != other.defaultValue) return false
        // List equality depends on order, so the same allowed values in a different order make the
        // containers unequal.
        if (allowedValues != other.allowedValues) return false

        return true
    }

    /**
     * Folds the fields in declaration order with a 31 multiplier, keeping the hash consistent with
     * equals.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + permissions.hashCode()
        result = 31 * result + currentValue.hashCode()
        result = 31 * result + defaultValue.hashCode()
        result = 31 * result + allowedValues.hashCode()
        return result
    }

    override fun toString(): String {
        return "CameraSettingContainer(type=$type, permissions=$permissions, " +
                "currentValue=$currentValue, defaultValue=$defaultValue, " +
                "allowedValues=$allowedValues)"
    }
}
