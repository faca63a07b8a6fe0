/*
 * Deletes the named cameras' galleries, moves cached files, drops their item-map entries unless
 * still connected, then advances state and tells the page list.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import bluetooth.ConnectionState

internal suspend fun GalleryModeViewModel.deleteGalleryForCameras(cameraNames: List<String>) {
    cameraNames.forEach { getImageLoader().deleteGalleryForCamera(it) }
    moveCachedFiles()
    cameraNames.forEach { name ->
        val unleashed = loadItemMap()[name]?.unleashed
        // A missing entry and a disconnected camera both lead to removal.
        if (unleashed == null || unleashed.state == ConnectionState.DISCONNECTED) {
            modifyItemMap { it.remove(name) }
        }
    }
    runNextStateAfterDelete()
    onPageListBridge(cameraNames)
}
