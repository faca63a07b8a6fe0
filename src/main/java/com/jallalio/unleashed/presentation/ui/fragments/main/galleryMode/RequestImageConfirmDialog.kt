/*
 * Asks for confirmation, naming the item, before retrying its image load; yes runs
 * requestImageRetry, which does not use the raw URI, and no just dismisses. It suspends until an
 * activity is available, because the builder comes from that activity's dialogManager.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import androidx.lifecycle.viewModelScope
import app.camera.model.GalleryImageUiItem
import com.jallalio.unleashed.R
import kotlinx.coroutines.launch
import app.unleashed.Unleashed as ResourcesManager

// ============================================================================================================================================
//  REQUEST IMAGE CONFIRM DIALOG
// ============================================================================================================================================

internal suspend fun GalleryModeViewModel.showRequestImageConfirmDialog(
    item: GalleryImageUiItem,
    settings: ResourcesManager,
    position: Int
) {
    activityProvider.awaitActivity().dialogManager.newBuilder()
        .g(thumbnailCache.getFormattedString(R.string.retry_image_reload_after, item.name))
        .l(R.string.yes) { d, _ ->
            d.dismiss()
            // The click handler is not a suspend context, so the retry runs in a new
            // viewModelScope coroutine after dismiss.
            viewModelScope.launch { requestImageRetry(settings, item, position) }
        }
        .h(R.string.no) { d, _ -> d.dismiss() }
        .p()
}
