/*
 * Holds the state of the camera's trigger control. The key, permissions, current coded value and
 * allowed coded values go up to AllowedValuesContainer, and eight boolean state flags sit beside
 * them. The constructor also stores every argument in this class's own overridden properties, and
 * equals, hashCode and toString read only those fields. Two containers are equal only when all
 * twelve stored values match.
 */
package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey.CameraControlKey

class CameraTriggerContainer :
        AllowedValuesContainer {

    override val type: CameraControlKey
    override val permissions: Permissions
    override val index: Int
    override val allowedCodedValues: List<Int>
    val isHalfPressed: Boolean
    val isFullPressed: Boolean
    val isShooting: Boolean
    val isMirrorUp: Boolean
    val isBulbActive: Boolean
    val isTModeActive: Boolean
    val isFailureConditionSet: Boolean
    val isBusy: Boolean

    constructor(
            type: CameraControlKey,
            permissions: Permissions,
            currentCodedValue: Int,
            allowedCodedValues: List<Int>,
            isHalfPressed: Boolean,
            isFullPressed: Boolean,
            isShooting: Boolean,
            isMirrorUp: Boolean,
            isBulbActive: Boolean,
            isTModeActive: Boolean,
            isFailureConditionSet: Boolean,
            isBusy: Boolean
    ) : super(type, permissions, currentCodedValue, allowedCodedValues) {
        this.type = type
        this.permissions = permissions
        // The current coded value is kept under the name index, and toString prints it back as
        // currentCodedValue.
        this.index = currentCodedValue
        this.allowedCodedValues = allowedCodedValues
        this.isHalfPressed = isHalfPressed
        this.isFullPressed = isFullPressed
        this.isShooting = isShooting
        this.isMirrorUp = isMirrorUp
        this.isBulbActive = isBulbActive
        this.isTModeActive = isTModeActive
        this.isFailureConditionSet = isFailureConditionSet
        this.isBusy = isBusy
    }

    /**
     * Checks the four base values first and then the eight flags. allowedCodedValues uses list
     * equality, so the same values in a different order make the containers unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraTriggerContainer) return false

        if (type != other.type) return false
        if (permissions != other.permissions) return false
        if (index != other.index) return false
        if (allowedCodedValues != other.allowedCodedValues) return false

        if (isHalfPressed != other.isHalfPressed) return false
        if (isFullPressed != other.isFullPressed) return false
        if (isShooting != other.isShooting) return false
        if (isMirrorUp != other.isMirrorUp) return false
        if (isBulbActive != other.isBulbActive) return false
        if (isTModeActive != other.isTModeActive) return false
        if (isFailureConditionSet != other.isFailureConditionSet) return false
        if (isBusy != other.isBusy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + permissions.hashCode()
        // index is added as its raw Int, since an Int is its own hash.
        result = 31 * result + index
        result = 31 * result + allowedCodedValues.hashCode()

        // Each flag adds 1 or 0 after the running total is multiplied by 31. Two containers that
        // differ only in isBusy, the last flag folded in, get hashes exactly one apart.
        result = 31 * result + (if (isHalfPressed) 1 else 0)
        result = 31 * result + (if (isFullPressed) 1 else 0)
        result = 31 * result + (if (isShooting) 1 else 0)
        result = 31 * result + (if (isMirrorUp) 1 else 0)
        result = 31 * result + (if (isBulbActive) 1 else 0)
        result = 31 * result + (if (isTModeActive) 1 else 0)
        result = 31 * result + (if (isFailureConditionSet) 1 else 0)
        result = 31 * result + (if (isBusy) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CameraTriggerContainer(type=$type, permissions=$permissions, " +
                "currentCodedValue=$index, allowedCodedValues=$allowedCodedValues, " +
                "isHalfPressed=$isHalfPressed, isFullPressed=$isFullPressed, " +
                "isShooting=$isShooting, isMirrorUp=$isMirrorUp, " +
                "isBulbActive=$isBulbActive, isTModeActive=$isTModeActive, " +
                "isFailureConditionSet=$isFailureConditionSet, isBusy=$isBusy)"
    }

    companion object {
        /**
         * The Trigger key, readable without an instance; each instance's type is whatever its
         * constructor received.
         */
        val type = CameraControlKey.Trigger
    }
}
