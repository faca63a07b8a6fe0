/*
 * Appends one gallery entry for a transferred image and returns its index. In gallery mode the
 * entry takes its name, orientation and size from the container, and its downloaded sizes and SD
 * card flag from the entity. Otherwise it is a bare placeholder for the camera. Either way, the
 * entry's id is recorded against the image's object id in the manager's pending sizes for that
 * camera.
 */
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
    operator fun invoke(items: MutableList<GalleryItem2>): Int {
        val newItem = if (isGallery) {
            GalleryImageUiItem(
                name = container.fileName,
                orientation = container.orientation,
                width = container.width,
                height = container.height,
                thumbnailFile = null,
                bestQualityFile = null,
                camera = camera,
                hasBiggerImageSize = false,
                downloadedSizes = manager.metadataHelper.downloadedSizes(entity),
                isQueued = false,
                isInSdCard = entity.isInSdCard
            )
        } else {
            GalleryPlaceholderUiItem(
                camera = camera
            )
        }
        val thumbnailName = newItem.uiElementId
        // This records the id only if pendingSizes already holds a map for this camera. Otherwise
        // nothing is stored.
        manager.pendingSizes[camera]?.set(container.objectId, thumbnailName)
        items.add(newItem)
        // The entry is always appended at the end, so a list of 4 items gives index 4.
        val index = items.lastIndex
        return index
    }
}
