package app.gallery

import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem

class GalleryIndexRefresh(
    private val item: GalleryImageUiItem
) {
    /**
     * Overwrites the entry at index, which must already exist. The copy keeps its id and thumbnail
     * and sets the selection count to one.
     */
    operator fun invoke(items: MutableList<GalleryItem>, index: Int) {
        items[index] = item.copy(
            uiElementId = item.uiElementId,
            thumbnailFile = item.thumbnailFile,
            videoMediaDate = false,
            selectedCount = listOf(1)
        )
    }
}
