/*
 * Builds the short remaining-capacity label for a camera status container, or returns null when
 * the container is not of the requested type. Photo counts are shortened into thousands, and video
 * containers supply their own text. Any other container, an unknown photo count, or an exception
 * while formatting falls through to the "[?]" placeholder.
 */
package app.layout

import app.camera3.CameraStatusPhotosRemainingContainer
import app.camera3.CameraStatusVideoRemainingContainer
import app.camera3.ProtocolContainer
import app.settings2.ResourceKey

object CameraLabelFormatter {

    fun formatLabel(cameraContainer: ProtocolContainer, remainingContainerType: ResourceKey): String? {
        if (remainingContainerType != cameraContainer.type) return null
        val photosLabel: String?  = "[?]"

        if (cameraContainer is CameraStatusPhotosRemainingContainer) {
            // Get the number of photos remaining
            val photosRemaining = cameraContainer.remainingPhotos
            try {
                if (photosRemaining != CameraStatusPhotosRemainingContainer.UNKNOWN_COUNT) {
                    // regular value to show: num.
                    if (photosRemaining < 1000) {
                        return "[" + photosRemaining.toString() + "]";
                    } else if (photosRemaining < 10000) {
                        // Shows thousands to one decimal place: 2345 gives 2.345 * 10 = 23.45,
                        // which rounds to 23, and 23 / 10.0 = 2.3, so the label is "[2.3k]".
                        // Exactly 1000 gives "[1.0k]".
                        return "[" + (Math.round(photosRemaining / 1000.0f * 10) / 10.0) + "k]";
                    } else {
                        // Keeps the first two digits: 12345 gives "[12k]".
                        return "[" + photosRemaining.toString().substring(0, 2) + "k]";
                    }
                }
            } catch (_: Exception) { }
        }
        else if (cameraContainer is CameraStatusVideoRemainingContainer) {
            return cameraContainer.videoRemaining
        }

        return photosLabel
    }

}
