/*
 * Offers an image reload retry with a fixed message, unlike the confirm dialog that names the
 * item; yes runs imageRequestRetry, which uses the raw URI, and no only dismisses.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import androidx.lifecycle.viewModelScope
import com.jallalio.unleashed.R
import kotlinx.coroutines.launch
import app.unleashed.Unleashed as ResourcesManager
import app.camera.model.GalleryImageUiItem

// ============================================================================================================================================
//  REQUEST IMAGE DIALOG
// ============================================================================================================================================

internal suspend fun GalleryModeViewModel.showRequestImageDialog(
    item: GalleryImageUiItem,
    settings: ResourcesManager,
    position: Int
) {
    // The builder is created only after awaitActivity returns an activity.
    activityProvider.awaitActivity().dialogManager.newBuilder()
        .g(thumbnailCache.getString(R.string.retry_image_reload))
        .l(R.string.yes) { d, _ ->
            d.dismiss()
            // The click handler cannot suspend, so the retry is launched in viewModelScope after
            // dismiss.
            viewModelScope.launch { imageRequestRetry(settings, item, position) }
        }
        .h(R.string.no) { d, _ -> d.dismiss() }
        .p()
}
