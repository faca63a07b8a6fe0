package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.GalleryItem2
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryPlaceholderSimpleUiItem

/**
 * Handles a click on a gallery image item
 */
internal class ImageClickHandler(
	private val item: GalleryItem2,
	private val viewModel: GalleryModeViewModel
) {
    /**
     * Opens or downloads a camera image, or opens the full screen view for a placeholder item
     */
	suspend fun run() {
		if (item is GalleryImageUiItem) {
			val itemMap = viewModel.loadItemMap()
			val isConnected = itemMap[item.camera]?.getUnleashed()?.isConnected == true
			// Opens the image directly on a second click of the selected item, or when a download
			// is not possible or not needed. Otherwise the first click selects the item and starts
			// a download.
			if (viewModel.selectedItem == item || item.isDownloaded || !isConnected || !item.isDownloadable) {
				viewModel.openImage(item)
				return
			}
			viewModel.selectItem(item)
			// the item map is loaded again after selecting the item
			val camera = viewModel.loadItemMap()[item.camera]?.getUnleashed()
			// The camera may have disappeared since the first lookup. In that case the item stays
			// selected and no download starts.
			if (camera != null) {
				viewModel.imageDownloader.download(item, camera)
			}
		} else if (item is GalleryPlaceholderSimpleUiItem) {
			// Resets the list state to position 0, 0 before opening the full screen view.
			viewModel.setListState(GalleryModeViewModel.GalleryListState(0, 0))
			
			val itemName = item.camera
			val cameraName = item.camera
			val itemsById = viewModel.itemsByCamera[item.camera]
			
			// A camera with no items gives an empty list.
			val cameraInfoItems = itemsById?.let { viewModel.uiItemMapper.map(it) } ?: listOf()
			val uiItems = mapOf(cameraName to cameraInfoItems)
			// The item's camera must be present in the map, otherwise the full screen view is
			// not opened.
			val cameraInfo = listOf(viewModel.loadItemMap()[item.camera] ?: return)
			val items = viewModel.galleryRepository.observeItems()
			
			viewModel.emitEvent(GalleryModeViewModel.Event.OpenFullScreen(itemName, uiItems, cameraInfo, items))
		}
	}
	
}
