/*
 * Retries an image request through requestForImage using the raw URI; showRequestImageDialog
 * launches it from its yes handler.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.GalleryImageUiItem
import app.unleashed.Unleashed as ResourcesManager

// ============================================================================================================================================
//  IMAGE REQUEST RETRY
// ============================================================================================================================================

internal suspend fun GalleryModeViewModel.imageRequestRetry(
    settings: ResourcesManager,
    item: GalleryImageUiItem,
    position: Int
) {
    // Differs from requestImageRetry only in useRawUri = true; both keep useRequestLoaderOnly
    // false.
    requestForImage(settings, item, position, useRawUri = true, useRequestLoaderOnly = false)
}
