/*
 * Reports the remaining photo count under CameraStatusKey.PhotosRemaining, exposes that key under
 * two names, and offers a sentinel for an unknown count.
 */
package app.camera3

import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraStatusKey

class CameraStatusPhotosRemainingContainer(
    val remainingPhotos: Int
) : ProtocolContainer(
    type = photosRemainingType
) {

    companion object {
        val photosRemainingType: ResourceKey = CameraStatusKey.PhotosRemaining
        /** The same key under the name the photo screen reads. */
        val KEY: ResourceKey get() = photosRemainingType
        /**
         * Holds -1 to mark an unknown count; a container built with it compares and hashes like
         * any other count.
         */
        val UNKNOWN_COUNT = -1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraStatusPhotosRemainingContainer) return false

        if (remainingPhotos != other.remainingPhotos) return false

        return true
    }

    override fun hashCode(): Int {
        return remainingPhotos
    }

    override fun toString(): String {
        return "CameraStatusPhotosRemainingContainer(remainingPhotos=$remainingPhotos)"
    }
}
