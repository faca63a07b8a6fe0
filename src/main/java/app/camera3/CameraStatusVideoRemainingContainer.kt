/*
 * Wraps a camera status reading made of two strings, the remaining and the elapsed video, under
 * the VideoRemaining status key. Two containers are equal when both strings match.
 */
package app.camera3

import app.settings2.ResourceKey

class CameraStatusVideoRemainingContainer(val videoRemaining: String, val videoElapsed: String) :
    ProtocolContainer(ResourceKey.CameraStatusKey.VideoRemaining) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraStatusVideoRemainingContainer) return false

        if (videoRemaining != other.videoRemaining) return false
        if (videoElapsed != other.videoElapsed) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the two string hashes together with the factor 31, so containers that equals
        // treats as the same always get the same hash.
        var result = videoRemaining.hashCode()
        result = 31 * result + videoElapsed.hashCode()
        return result
    }

    override fun toString(): String {
        return "CameraStatusVideoRemainingContainer(videoRemaining=$videoRemaining, videoElapsed=$videoElapsed)"
    }

    companion object {
        val type: ResourceKey = ResourceKey.CameraStatusKey.VideoRemaining
        /** The same key under the name the video screen reads. */
        val resourceKey: ResourceKey get() = type
    }
}
