/*
 * Retry callback that, like EntryAction, asks the view model to prepare the device's gallery.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.unleashed.Unleashed

internal class EntryRetryAction(
    private val model: GalleryModeViewModel,
    private val device: Unleashed
) : () -> Unit {
    override fun invoke() = runAction()

    fun runAction() = model.onPrepareGalleryBridge(device)
}
