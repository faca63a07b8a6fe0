/*
 * Starts a details load for a key only once, with loadJobs as the per-key guard, then passes the
 * key to onPageListBridge.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.unleashed.Unleashed as ResourcesManager

// ============================================================================================================================================
//  APP MODE / SETTING CHANGE
// ============================================================================================================================================

internal suspend fun GalleryModeViewModel.appModeSettingChange(key: String, settings: ResourcesManager) {
    if (loadJobs[key] == null) {
        loadJobs[key] = loadItemDetails(key, settings)
        updateItemState(key, settings)
    }
    // Runs on every call, loaded or not, wrapped as a one-element list.
    onPageListBridge(listOf(key))
}
