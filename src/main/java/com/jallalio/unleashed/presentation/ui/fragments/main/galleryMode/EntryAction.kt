/*
 * No-argument callback that asks the view model to prepare the gallery for its device.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.unleashed.Unleashed

internal class EntryAction(
    private val model: GalleryModeViewModel,
    private val device: Unleashed
) : () -> Unit {
    override fun invoke() = runAction()

    fun runAction() = model.onPrepareGalleryBridge(device)
}
