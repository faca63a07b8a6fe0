package app.gallery

import app.camera.model.GalleryItem2
import app.camera.model.GalleryImageUiItem

class GalleryIndexRefresh(
    private val item: GalleryImageUiItem
) {
    /**
     * Overwrites the entry at index, which must already exist. The copy keeps its id and thumbnail,
     * is no longer queued and has the thumbnail (size 1) as its downloaded size.
     */
    operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
        items[index] = item.copy(
            uiElementId = item.uiElementId,
            thumbnailFile = item.thumbnailFile,
            isQueued = false,
            downloadedSizes = listOf(1)
        )
    }
}
