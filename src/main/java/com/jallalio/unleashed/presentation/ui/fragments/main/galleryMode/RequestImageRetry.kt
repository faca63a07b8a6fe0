/*
 * Retries an image request through requestForImage without the raw URI;
 * showRequestImageConfirmDialog launches it from its yes handler.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.GalleryImageUiItem
import app.unleashed.Unleashed as ResourcesManager

// ============================================================================================================================================
//  REQUEST IMAGE RETRY
// ============================================================================================================================================

internal suspend fun GalleryModeViewModel.requestImageRetry(
    settings: ResourcesManager,
    item: GalleryImageUiItem,
    position: Int
) {
    // Mirrors imageRequestRetry except that useRawUri is false; useRequestLoaderOnly stays false
    // in both.
    requestForImage(settings, item, position, useRawUri = false, useRequestLoaderOnly = false)
}
