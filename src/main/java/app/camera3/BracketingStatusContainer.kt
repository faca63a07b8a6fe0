/*
 * Reports how many bracketing shots remain, under the camera-status BracketingStatus key, with
 * equality based only on that count.
 */
package app.camera3

import app.settings2.ResourceKey

class BracketingStatusContainer(val remainingShots: Int) : ProtocolContainer(
    TYPE) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BracketingStatusContainer) return false

        if (remainingShots != other.remainingShots) return false

        return true
    }

    override fun hashCode(): Int {
        // The count itself is the hash, so equal counts always hash alike.
        return remainingShots
    }

    override fun toString(): String {
        return "BracketingStatusContainer(remainingShots=$remainingShots)"
    }

    companion object {
        private val TYPE: ResourceKey = ResourceKey.CameraStatusKey.BracketingStatus

        fun getBracketingStatusType(): ResourceKey {
            return TYPE
        }
    }
}
