package app.device.decode

import app.camera3.TransferImageMetadataContainer
import app.csv2.ImageMetadataHelper
import entity.ImageMetadataEntity

/**
 * Builds the image-metadata row of a received transfer: the metadata fields come from the camera's
 * container, the downloaded sizes and stored file names of an earlier row are kept and the new file
 * (named by its size index) is added to them.
 */
class TransferRecordMapper(private val metadataHelper: ImageMetadataHelper) {

    /**
     * objectId is the camera the row belongs to. An empty fileName (a metadata-only refresh) adds no
     * size and no file. position, when given, is the row of the photo this one is merged into.
     */
    fun buildRecord(
        objectId: String,
        imageMetadata: TransferImageMetadataContainer,
        oldEntity: ImageMetadataEntity?,
        fileName: String,
        position: Int?,
        isInSdCard: Boolean,
    ): ImageMetadataEntity {
        val downloadedSizes = metadataHelper.parseIntList(oldEntity).toMutableList()
        val fileNames = metadataHelper.parseStringList(oldEntity).filter { it.isNotEmpty() }.toMutableList()
        if (fileName.isNotEmpty()) {
            if (!downloadedSizes.contains(imageMetadata.imageType)) downloadedSizes.add(imageMetadata.imageType)
            if (!fileNames.contains(fileName)) fileNames.add(fileName)
        }
        return ImageMetadataEntity(
            objectId = imageMetadata.objectId,
            camera = objectId,
            payloadSize = imageMetadata.payloadSize,
            width = imageMetadata.width,
            height = imageMetadata.height,
            size = imageMetadata.size,
            timeStampDays = imageMetadata.timeStampDays,
            timeStampMs = imageMetadata.timeStampMs,
            imageType = imageMetadata.imageType,
            fileType = imageMetadata.fileType,
            orientation = imageMetadata.orientation,
            supportedImageSizes = metadataHelper.joinIntegers(imageMetadata.supportedImageSizes),
            downloadedSizes = metadataHelper.joinIntegers(downloadedSizes),
            originalFileName = imageMetadata.fileName,
            storageFileNames = metadataHelper.joinStrings(fileNames),
            linkedToPhoto = position ?: oldEntity?.linkedToPhoto,
            isInSdCard = isInSdCard,
            isVisibleInThumbnailMode = oldEntity?.isVisibleInThumbnailMode ?: true,
        )
    }
}
