package app.gallery

import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import entity.ImageMetadataEntity
import app.storage.localsource.ImageMetadataLocalSource
import app.logging.Logger
import java.io.File

class GalleryModeManager(private val context: ImageMetadataLocalSource, private val fileHelper: GalleryModeFileManagementHelper) {

    /**
     * Keyed by folder path, then by quality index, giving the file name.
     */
    private val fileNamesByQuality = mutableMapOf<String, MutableMap<Int, String>>()

    private suspend fun buildGalleryItem(sharedImageDirectory : String , entity : ImageMetadataEntity ,linkedImages:List<ImageMetadataEntity> , imageFiles : Map<String, File>):GalleryImageUiItem?{
        // File names are the lookup keys, so an entity whose file is not in folderPath yields
        // null.
        imageFiles[entity.fileName]?:return null
        // isInSdCard is true whenever any linked entity exists, whatever their own flags say.
        return GalleryImageUiItem(
            uiElementId = entity.id.toLong(),
            uiImageType = entity.fileType,
            uiImageBitmap = null,
            uiIsComparisonQueued = entity.selectedForComparison,
            imageFileName = entity.fileName,
            imageDirectory = sharedImageDirectory,
            imageType = entity.fileType,
            qualityIndex = entity.qualityIndex,
            linkedItem = entity.imageType?.let{context.getFromId(it)},
            entityId = entity.id,
            isInSdCard = entity.isInSdCard || linkedImages.isNotEmpty(),
            isQueued = false
        )
    }


    /** Rebuilds the gallery item at the given index after an image was deleted. */
    inner class ImageDeletedLambda(
        val folderPath: String,
        val imageInfo: ImageMetadataEntity?
    ) {
        suspend operator fun invoke(items: MutableList<GalleryItem2>, formerIndex: Int) {
            val old = items[formerIndex]
            val deleted = imageInfo ?: return
            if (deleted.fileType == 0xFF) return

            // Use the referenced entity when there is one.
            val head = deleted.imageType?.let { context.getFromId(it) } ?: deleted
            val linked = context.getAllEntitiesLinkedTo(head.objectId)
            val onDisk = fileHelper.getCameraImageFiles(folderPath).associateBy { it.name }
            // Keeping the old uiElementId keeps the element's identity in the list stable, since a
            // rebuilt item would otherwise take the entity id. The head's file must be on disk in
            // folderPath, or the !! throws.
            items[formerIndex] = buildGalleryItem(folderPath, head, linked, onDisk)?.copy(uiElementId = old.uiElementId)!!
        }
    }

    /** Marks the camera item at the given index as queued. */
    inner class RequestingMarkLambda() {
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            // Items that are not camera items are left as they are.
            val old = items[index] as? GalleryImageUiItem ?: return
            items[index] = old.copy(uiElementId = old.uiElementId, isQueued = true)
        }
    }

    /** On failure drops the item and its file name entry, otherwise clears its queued flag. */
    inner class TransferFailedLambda(
        val isFailed : Boolean,
        val folderPath : String,
        val fileIndex : Int?
    ) {
        suspend operator fun invoke(items: MutableList<GalleryItem2>, listIndex: Int) {
            if(isFailed){
                items.removeAt(listIndex)
                // Does nothing when folderPath has no entry.
                fileNamesByQuality[folderPath]?.remove(fileIndex)
            }
            else {
                val old = items[listIndex] as? GalleryImageUiItem ?: return
                items[listIndex] = old.copy(uiElementId = old.uiElementId, isQueued = false)
            }
        }

    }


    /** Rebuilds the item once the transfer is complete, otherwise clears its queued flag. */
    inner class UpdateItemLambda(
        val item: ImageMetadataEntity?,
        val folderPath: String
        ,val percentageSet : Boolean
    ) {
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            val old = items[index]
            // Without percentageSet only the queued flag is cleared, and only on camera items.
            if (!percentageSet) {
                if (old is GalleryImageUiItem) items[index] = old.copy(uiElementId = old.uiElementId, isQueued = false)
                return
            }
            Logger.log("percentage = 100 . $item, set ")
            // A null item leaves the list unchanged.
            val head = item?.imageType?.let { context.getFromId(it) } ?: item ?: return
            val linked = context.getAllEntitiesLinkedTo(head.objectId)
            val onDisk = fileHelper.getCameraImageFiles(folderPath).associateBy { it.name }
            items[index] = buildGalleryItem(folderPath, head, linked, onDisk)?.copy(uiElementId = old.uiElementId)!!
        }
    }


    /** Sets the queued state of the camera item at the given index. */
    inner class QueueStateMarkLambda(
        val isSelectable: Boolean,

    ) {
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            val old = items[index] as? GalleryImageUiItem ?: return
            items[index] = old.copy(uiElementId = old.uiElementId, isQueued = isSelectable)
        }
    }

    /** Removes the hidden image from the list and records its index. */
    inner class HideImageInAppLambda(
        val hiddenListIndex: IntArray,
    ) {
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            items.removeAt(index)
            // hiddenListIndex is a one-element out-parameter; callers read slot 0 after invoke.
            // Items after index have shifted down by one.
            hiddenListIndex[0] = index
        }
    }


    /** Records that no index was removed. */
    inner class HideImageInAppIndexLambda(val hiddenListIndex: IntArray) {
        suspend operator fun invoke(items: List<GalleryItem2>): Int {
            // -1 is the "nothing removed" marker written into slot 0.
            hiddenListIndex[0] = -1
            return -1
        }
    }

    /** Updates the SD card flag of the camera item from the entity and its linked entities. */
    inner class SdCardStatusLambda(
        val imageInfo: ImageMetadataEntity) {
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            val old = items[index] as? GalleryImageUiItem ?: return
            val head = imageInfo.imageType?.let{context.getFromId(it) } ?: imageInfo
            val linked = context.getAllEntitiesLinkedTo(head.objectId)

            // Here the flag is true only if the head or some linked entity is itself on the SD
            // card.
            val item2 = old.copy(uiElementId = old.uiElementId, isInSdCard = head.isInSdCard || linked.any { it.isInSdCard })
            items[index] = item2
        }
    }

    companion object {
        /** Ascending by sort order. */
        val ItemOrderComparator = Comparator<ImageMetadataEntity> { a, b ->
            compareValues(a.sortOrder , b.sortOrder) }
        /**
         * Orders ascending by sortOrder, the same as ItemOrderComparator.
         */
        val ItemComparator = Comparator<ImageMetadataEntity> { a, b ->
           compareValues(a.sortOrder , b.sortOrder) }

    }
}
