/*
 * Handles a click on a fullscreen gallery icon according to its kind: close, one of four download
 * variants, share, or icons that need no action; the download and share paths act on the clicked
 * image item through the view model.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.ActionItem as GalleryFullScreenIcon
import app.camera.model.ActionItem.ButtonItem as BottomIcon
import app.camera.model.ActionItem.IconItem
import app.camera.model.GalleryImageUiItem
import app.logging.Logger

/**
 * Event handler for clicks on icons in the fullscreen gallery view
 */
internal class FullScreenIconClick(
	private val action: GalleryFullScreenIcon,
	private val viewModel: GalleryModeViewModel,
	private val item: GalleryImageUiItem
) {
    
    /**
     * Process clicks on fullscreen action icons (close, download, share)
     */
	suspend fun run() {
		
		if (action == BottomIcon.CloseItem) {
			viewModel.closeFullScreen()
		} else if (action is BottomIcon.DownloadItem.DownloadFroyo ||
			action is BottomIcon.DownloadItem.DownloadLollipop ||
            action is BottomIcon.DownloadItem.DownloadMarshmallow ||
            action is BottomIcon.DownloadItem.DownloadOreo
		) {
			// Download reopens the fullscreen bridge only when the item's camera has an entry in
			// the item map that yields a camera; otherwise the click has no effect.
			val itemMap = viewModel.loadItemMap()
			val currentDetails = itemMap[item.camera]
			val camera = currentDetails?.getUnleashed()
			if (camera != null) {
				val downloadCount = (action as BottomIcon.DownloadItem).getDownloadedCount()
				viewModel.openFullScreenBridge(camera, item, downloadCount, true, true)
			}
			
		} else if (action == BottomIcon.ShareItem) {
			// Falls back to the thumbnail when there is no best-quality file, and posts no share
			// event when both are null.
			val file = item.getBestQualityFile() ?: item.thumbnailFile
			if (file != null) {
				viewModel.shareFileEvent.post(file)
			}
		} else if (action is IconItem.SymbolItem) {
			// nothing to do for this icon
		} else if (action is IconItem.SdnaItem) {
			Logger.log("not implemented TODO ")
		}
	}
}
