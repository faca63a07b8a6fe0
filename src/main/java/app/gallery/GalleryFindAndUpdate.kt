package app.gallery

import app.camera.model.GalleryItem2
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryPlaceholderUiItem
import app.camera3.TransferImageMetadataContainer
import entity.ImageMetadataEntity

class GalleryFindAndUpdate(
    private val isGallery: Boolean,
    private val container: TransferImageMetadataContainer,
    private val camera: String,
    private val manager: GalleryModeManager,
    private val entity: ImageMetadataEntity
) {
    /**
     * Returns the index of the item it appends. The caller can use it to address that entry later.
     */
    operator fun invoke(items: MutableList<GalleryItem2>): Int {
        val newItem = if (isGallery) {
            GalleryImageUiItem(
                objectId = container.payloadSize3,
                imgWidth = container.width,
                imgHeight = container.height,
                imgOrientation = container.orientation,
                uiFileName = null,
                thumbnailFile = null,
                videoMediaTime = camera,
                videoMediaDate = false,
                selectedCount = manager.metadataHelper.getSelectedCount(entity),
                isSelectable = false,
                shouldReload = true
            )
        } else {
            // Without gallery mode a placeholder carrying only the camera name is added.
            GalleryPlaceholderUiItem(
                videoMediaTime = camera
            )
        }
        val thumbnailName = newItem.uiElementId
        // Recorded only if this camera already has a name map; otherwise nothing is stored.
        manager.fileNamesByQuality[camera]?.set(container.id4, thumbnailName)
        items.add(newItem)
        val index = items.lastIndex
        return index
    }
}
