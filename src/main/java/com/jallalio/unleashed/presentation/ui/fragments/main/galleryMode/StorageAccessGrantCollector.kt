/*
 * Flow collector for storage-access results that logs each result and refreshes the gallery only
 * on true.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import kotlinx.coroutines.flow.FlowCollector
import app.logging.Logger

internal class StorageAccessGrantCollector(
    private val model: GalleryModeViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        Logger.info("storage access result received, isGranted $value")
        // A false result is only logged.
        if (value) model.refreshGallery()
    }
}
