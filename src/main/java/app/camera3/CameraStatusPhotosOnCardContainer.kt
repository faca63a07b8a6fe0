/*
 * Reports how many photos are on the card under the fixed CameraStatusKey.PhotosOnCard key, and
 * compares containers by that count only.
 */
package app.camera3

import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraStatusKey

class CameraStatusPhotosOnCardContainer(
    private val numberOfPhotos: Int
) : ProtocolContainer(
    type = photosOnCardType
) {

    companion object {
        val photosOnCardType: ResourceKey = CameraStatusKey.PhotosOnCard
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraStatusPhotosOnCardContainer) return false

        if (numberOfPhotos != other.numberOfPhotos) return false

        return true
    }

    /**
     * The count itself is the hash, so containers with equal counts always get the same hash.
     */
    override fun hashCode(): Int {
        return numberOfPhotos
    }

    override fun toString(): String {
        return "CameraStatusPhotosOnCardContainer(numberOfPhotos=$numberOfPhotos)"
    }
}
