/*
 * Finishes an image transfer by moving any received file into the camera directory and merging the
 * image's metadata into the local store. Existing records are found by object id and day
 * timestamp, then narrowed with the metadata helper regardless of file type. A stored record with
 * the same file type is updated, and otherwise a new one is inserted. All writes go through
 * saveImageMetadata, which keeps the stored position of any existing record. onImageDelete instead
 * zeroes the sizes of a stored record and marks it as no longer on the SD card.
 */
package app.layout

import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferPayloadContainer
import app.csv2.ImageMetadataHelper
import app.device.decode.TransferRecordMapper
import app.storage.localsource.ImageMetadataLocalSource
import entity.ImageMetadataEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.Logger

class GalleryModeTransferCompletionHelper(
    private val imageMetadataLocalSource: ImageMetadataLocalSource,
    private val imageMetadataEntityMapper: TransferRecordMapper,
    private val fileManagementHelper: GalleryModeFileManagementHelper,
    private val metadataHelper: ImageMetadataHelper,
) {
    suspend fun completeTransfer(
        objectId : String,
        payload : TransferPayloadContainer,
    ) : ImageMetadataEntity? {

        // Payloads whose info is not image metadata are ignored and yield null.
        val imageData = payload.info as? TransferImageMetadataContainer ?: return null

        val file = saveFullImage(
            objectId = objectId,
            file = payload.file,
            imageMetadata = imageData
        )

        Logger.writer.debug("saved new File: $file")

        val allMetadatesOfImage = getAllLinkedMetadataOfImageIfExist(
            objectId = objectId,
            imageMetadata = imageData
        )

        // The record with the same file type is the one to update; a matching record with no
        // linkedToPhoto supplies the position for a new or merged record.
        val metadataOfImage = allMetadatesOfImage.firstOrNull { it.fileType == imageData.fileType }
        val metadataByPosition = allMetadatesOfImage.firstOrNull { it.linkedToPhoto == null }
        val position = metadataByPosition?.position

        if (position != null) {
            Logger.writer.debug("merging entity with $position")
        }

        var entity: ImageMetadataEntity?

        if (metadataOfImage == null) {
            if (file != null) {
                entity = saveImageMetadata(
                    objectId = objectId,
                    imageMetadata = imageData,
                    existingEntity = null,
                    fileName = file.name
                    ,
                    position = position
                )
            } else {
                // With no stored record and no saved file there is nothing to persist.
                return null
            }
        }
        else {

            // An incoming imageType of 1 widens the deletion below to include variant index 1.
            val entityIsOriginalImage = imageData.imageType == 1

            val savedDownloadedSizesOfImages = metadataHelper.parseIntList(metaData = metadataOfImage)
            val savedFileNamesOfDownloadImages = metadataHelper.parseStringList(metaData = metadataOfImage)

            //if original image is downloaded delete all others downloaded variants
            val generatedDeletionFilenamesAsPairWithVariantIndex = buildList {
                savedFileNamesOfDownloadImages.forEach { zippedStorageFileName ->
                    val variantIndex = fileManagementHelper.parseFileIndex(zippedStorageFileName)
                    if (variantIndex != null) {
                        if (variantIndex != 1 || entityIsOriginalImage) {
                            add(variantIndex to zippedStorageFileName)
                        }
                    }
                }
            }

            Logger.writer.warn("images to delete after receiving this payload: $generatedDeletionFilenamesAsPairWithVariantIndex")

            generatedDeletionFilenamesAsPairWithVariantIndex.forEach { (variantIndex , storageFileName) ->
                fileManagementHelper.deleteImageFile(
                    camera = objectId,
                    fileName = storageFileName ,
                    quality = variantIndex
                )
            }

            // The deleted names and their indexes are removed from the stored comma-joined lists,
            // so the record only lists files that still exist.
            val newSavedFileNamesOfDownloadImages = metadataHelper.joinStrings(
                savedFileNamesOfDownloadImages - generatedDeletionFilenamesAsPairWithVariantIndex.map { it.second }.toSet()
            )

            val newDownloadedSizesOfImages = metadataHelper.joinIntegers(
                savedDownloadedSizesOfImages - generatedDeletionFilenamesAsPairWithVariantIndex.map { it.first }.toSet()
            )

            val copyOfMetadataOfImage = metadataOfImage.copy(
                downloadedSizes = newDownloadedSizesOfImages ,
                storageFileNames = newSavedFileNamesOfDownloadImages
            ).apply {
                this.position = metadataOfImage.position
            }

            // Without a new file, this trimmed copy is returned without being written to the local
            // source.
            entity = copyOfMetadataOfImage

            if (file != null) {
                // A position equal to the stored one is passed as null, so only a differing
                // position from an unlinked record is handed to the mapper.
                val position = if(position == null || position == metadataOfImage.position)  null else position

                entity = saveImageMetadata(
                    objectId = objectId,
                    imageMetadata = imageData,
                    existingEntity = copyOfMetadataOfImage,
                    fileName = file.name,
                    position = position
                )
            }
        }

        return entity
    }

    suspend fun onImageDelete(
        objectId: String,
        camera: Int
    ) : ImageMetadataEntity? {
        // Returns null when no record exists for this object and camera.
        val olgEntity = imageMetadataLocalSource.getFromObjectIdAndCamera(
            objectId = objectId,
            camera = camera
        )

        if(olgEntity == null){
            return null
        }

        val entity = olgEntity.copy(
            payloadSize = 0,
            size = 0,
            imageType = if (olgEntity.imageType == 255) olgEntity.imageType else 15,
            isInSdCard = false
        ).apply {
            position = olgEntity.position
        }

        imageMetadataLocalSource.updateMetadata(entity)

        return entity
    }

    suspend fun updateImageMetadata(
        objectId: String,
        imageMetadata: TransferImageMetadataContainer,
    ) {

        // Updates metadata alone, with an empty file name and no position, and inserts a new
        // record when none of the same file type exists.
        val allMetadatesOfImage = getAllLinkedMetadataOfImageIfExist(
            objectId = objectId,
            imageMetadata = imageMetadata
        )

        val metadataOfImage = allMetadatesOfImage.firstOrNull { it.fileType == imageMetadata.fileType }

        saveImageMetadata(
            objectId = objectId,
            imageMetadata = imageMetadata,
            existingEntity = metadataOfImage,
            fileName = "",
            position = null
        )

    }

    private suspend fun saveFullImage(
        objectId: String,
        file: File?,
        imageMetadata: TransferImageMetadataContainer,
    ): File? {
        // A payload without a file saves nothing, and completeTransfer then relies on stored
        // metadata.
        if (file == null) {
            return null
        }
        Logger.writer.info("full image received")
        return fileManagementHelper.moveToCameraDirectory(
            camera = objectId,
            file = file,
            metadata = imageMetadata
        )
    }

    private suspend fun getAllLinkedMetadataOfImageIfExist(
        objectId: String,
        imageMetadata: TransferImageMetadataContainer,
    ): List<ImageMetadataEntity> {
        // Candidates share the object id and day timestamp; the helper's check with checkFileType
        // false lets records of other file types for the same image through.
        val possibleMetaDatas = imageMetadataLocalSource.getMatchingEntities(
            objectId = objectId,
            dayTimestamp = imageMetadata.timeStampDays
        )

        val matchingMetaDatas = possibleMetaDatas.filter { possibleEntity ->
            metadataHelper.isMatchingMetadata(
                camera = objectId,
                imageMetadataEntity = possibleEntity,
                metaData = imageMetadata,
                checkFileType = false
            )
        }

        return matchingMetaDatas
    }

    private suspend fun saveImageMetadata(
        objectId: String,
        imageMetadata: TransferImageMetadataContainer,
        existingEntity: ImageMetadataEntity?,
        fileName: String,
        position: Int?,
    ): ImageMetadataEntity = withContext(Dispatchers.IO) {
        Logger.writer.debug("Save Image Metadata $imageMetadata, isAlready have Metadata for image ${existingEntity != null}")

        val entity = imageMetadataEntityMapper.buildRecord(
            objectId = objectId,
            imageMetadata = imageMetadata,
            oldEntity = existingEntity,
            fileName = fileName,
            position = position,
            isInSdCard = true
        )
        Logger.writer.debug("updated Meta $entity")

        if (existingEntity == null) {
            imageMetadataLocalSource.insertImageMetadata(entity)
        }
        else {
            // Unary plus leaves the value unchanged, so the updated record keeps the stored
            // position whatever the mapper set.
            val idCopy = + existingEntity.position
            entity.position = idCopy
            Logger.writer.warn("old id $idCopy == new id ${entity.position}")
            val result = imageMetadataLocalSource.updateMetadata(entity)
            Logger.writer.warn("db op returns $result")
        }

        return@withContext entity
    }
}
