/*
 * Produces a suspend block that goes through the holder map and reloads the camera model from the
 * image loader for each holder whose device equals the given one.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.CameraInfoHolder
import app.unleashed.Unleashed

private fun MutableMap<String, CameraInfoHolder>.updateContainerChange(
    device: Unleashed,
    model: GalleryModeViewModel
) {
    for ((key, info) in this) {
        if (info.unleashed == device) {
            // Only the model changes; copy keeps every other field of the holder, and the key
            // itself stays the same.
            this[key] = info.copy(
                model = model.imageLoader.getCameraModel(key),
            )
        }
    }
}

/** The block that reloads the camera model of the device's holders. */
internal fun ContainerChangeUpdater(
    device: Unleashed,
    model: GalleryModeViewModel
): suspend (MutableMap<String, CameraInfoHolder>) -> Unit = { it.updateContainerChange(device, model) }
