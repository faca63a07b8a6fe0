/*
 * Describes the bracketing camera control as an allowed-values container. Type, permissions,
 * current index and the list of allowed coded values are passed through to AllowedValuesContainer,
 * and a flag records whether bracketing is running.
 */
package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey

/**
 * Each base property is overridden as a constructor val, and equals and hashCode below compare all
 * of them plus isRunning.
 */
class CameraBracketingContainer(override val type : ResourceKey.CameraControlKey,
                                override val permissions: Permissions,
                                override val index: Int,
                                override val allowedCodedValues: List<Int>,
                                val isRunning: Boolean)
    : AllowedValuesContainer(type, permissions, index, allowedCodedValues) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraBracketingContainer) return false

        if (type != other.type) return false
        if (permissions != other.permissions) return false
        if (index != other.index) return false
        if (allowedCodedValues != other.allowedCodedValues) return false
        // isRunning takes part in equality, so a change in running state alone makes two otherwise
        // identical containers unequal.
        if (isRunning != other.isRunning) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + permissions.hashCode()
        result = 31 * result + index
        result = 31 * result + allowedCodedValues.hashCode()
        result = 31 * result + (if (isRunning) 1 else 0)
        return result
    }

    override fun toString(): String {
        // The index is printed under the label currentCodedValue.
        return "CameraBracketingContainer(type=$type, permissions=$permissions, currentCodedValue=$index, allowedCodedValues=$allowedCodedValues, isRunning=$isRunning)"
    }

    companion object {
        private val BRACKETING_TYPE: ResourceKey.CameraControlKey = ResourceKey.CameraControlKey.Bracketing

        /**
         * Returns the key as the narrower CameraControlKey type, so callers get that subtype
         * without a cast.
         */
        fun getBracketingType(): ResourceKey.CameraControlKey {
            return BRACKETING_TYPE
        }
    }
}
