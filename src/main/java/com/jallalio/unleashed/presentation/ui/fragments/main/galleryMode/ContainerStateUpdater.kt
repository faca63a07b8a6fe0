/*
 * For each holder in the map whose device equals the given one, records the new connection state
 * and reloads the camera model and the gallery-feature flag; holders of other devices stay
 * untouched.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.CameraInfoHolder
import app.unleashed.Unleashed
import bluetooth.ConnectionState

private fun MutableMap<String, CameraInfoHolder>.updateContainerStates(
    device: Unleashed,
    state: ConnectionState,
    model: GalleryModeViewModel
) {
    for ((key, info) in this) {
        if (info.unleashed == device) {
            this[key] = info.copy(
                connectionState = state,
                model = model.imageLoader.getCameraModel(key),
                hasFeature = device.hasFeature(Unleashed.Feature.GALLERY)
            )
        }
    }
}
