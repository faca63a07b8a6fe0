package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.unleashed.Unleashed
import app.unleashed.UnleashedDevice

private suspend fun containerChange(
    device: Unleashed,
    model: GalleryModeViewModel,
) {
    (device as? UnleashedDevice)?.let { it.refreshAppState() }
    // Without a transfer destination there is nothing to page or refresh, so stop here.
    val name = model.imageLoader.getTransferDestination(device) ?: return

    model.onPageUpdateBridge(name, device)
    model.refreshItem(name, device, true)
}

/** A camera serial number arrived: refresh the device's app state, info and view. */
internal suspend fun ContainerChangeCoroutine(device: Unleashed, model: GalleryModeViewModel) =
    containerChange(device, model)
