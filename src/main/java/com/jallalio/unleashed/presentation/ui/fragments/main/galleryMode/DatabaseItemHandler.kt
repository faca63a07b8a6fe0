/*
 * Loads item details for its named camera from the given map, doing nothing when the name or
 * camera is missing.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.CameraInfoHolder

internal class DatabaseItemHandler(
	private val name: String,
	private val viewModel: GalleryModeViewModel
) {
	
	suspend fun handle(itemMap: Map<String, CameraInfoHolder>) {
		itemMap[name]?.getUnleashed()?.let { camera ->
			viewModel.loadItemDetails(name, camera)
		}
	}
}
