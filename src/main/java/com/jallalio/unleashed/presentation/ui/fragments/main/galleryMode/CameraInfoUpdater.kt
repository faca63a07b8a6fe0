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
