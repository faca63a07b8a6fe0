package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.CameraInfoHolder
import app.camera.model.DropdownMenuItem
import app.unleashed.Unleashed

private fun MutableMap<String, CameraInfoHolder>.updateCameraInfo(
    key: String,
    model: GalleryModeViewModel,
    device: Unleashed,
    modes: List<DropdownMenuItem>,
    activeMode: Int
) {
    // Replaces any holder under key; a key with no visibility flag gets a hidden prompt.
    this[key] = CameraInfoHolder(
        name = key,
        model = model.imageLoader.getCameraModel(key),
        unleashed = device,
        connectionState = device.connectionState,
        displayPromptState = model.visibilityFlags[key] ?: false,
        availableMenuItems = modes,
        currentMenuItem = activeMode,
        hasFeature = device.hasFeature(Unleashed.Feature.GALLERY)
    )
}

/** The block that replaces the holder under key with the device's current info. */
internal fun CameraInfoUpdater(
    key: String,
    model: GalleryModeViewModel,
    device: Unleashed,
    modes: List<DropdownMenuItem>,
    activeMode: Int
): suspend (MutableMap<String, CameraInfoHolder>) -> Unit = { it.updateCameraInfo(key, model, device, modes, activeMode) }
