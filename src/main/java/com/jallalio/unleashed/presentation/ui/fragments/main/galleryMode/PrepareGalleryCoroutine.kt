/*
 * Wraps gallery preparation as a coroutine body for a caller to launch: it clears the device's
 * selected flag, then switches the device's app mode to gallery preparation.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.settings.ShootMode
import app.unleashed.Unleashed

private suspend fun prepareGallery(
    model: GalleryModeViewModel,
    device: Unleashed
) {
    // Clears the flag before the mode switch starts.
    model.selectedFlags[device] = false
    model.appModeManager.setAppMode(device, ShootMode.PrepareGallery)
}

/** The coroutine body that puts the device into gallery-preparation mode. */
internal fun PrepareGalleryCoroutine(
    model: GalleryModeViewModel,
    device: Unleashed
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { prepareGallery(model, device) }
