/*
 * Saves a camera's chosen default download size, then refreshes that camera's page and item if it
 * is in the item map.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

internal suspend fun GalleryModeViewModel.applyDownloadSizeSelected(selected: Pair<String?, Int>) {
    // A null camera name ends the call before anything is saved.
    val cameraName = selected.first ?: return
    val size = selected.second
    getImageLoader().setDefaultDownloadSize(cameraName, size)
    val unleashed = loadItemMap()[cameraName]?.unleashed ?: return
    onPageUpdateBridge(cameraName, unleashed)
    refreshItem(cameraName, unleashed, fullRefresh = true)
}
