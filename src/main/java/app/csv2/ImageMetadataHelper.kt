/*
 * Turns comma-separated fields of an ImageMetadataEntity into lists, joins lists back into such
 * strings, and checks whether a stored entity matches incoming TransferImageMetadataContainer
 * data. buildIndexedNames runs the storage file names through
 * galleryModeFileManagementHelper.parseFileIndex and keeps only the names it returns an index for.
 * isMatchingMetadata compares fields in a fixed order and returns false at the first mismatch.
 */
package app.csv2

import app.camera3.TransferImageMetadataContainer
import app.layout.GalleryModeFileManagementHelper
import entity.ImageMetadataEntity

/**
 * Helper class for parsing [ImageMetadataEntity] fields and matching metadata.
 */
class ImageMetadataHelper(
    private val galleryModeFileManagementHelper: GalleryModeFileManagementHelper
) {
    /**
     * A null entity or field gives an empty list, but an empty string splits into one empty name.
     */
    fun parseStringList(metaData: ImageMetadataEntity?): List<String> =
        metaData?.storageFileNames?.split(",") ?: emptyList()

    /**
     * Entries that fail toIntOrNull are dropped, so positions can shift: "10, 20" gives [10],
     * because " 20" with its space does not parse.
     */
    fun parseIntList(metaData: ImageMetadataEntity?): List<Int> =
        metaData?.downloadedSizes
            ?.split(",")
            ?.mapNotNull { it.toIntOrNull() }
            ?: emptyList()

    /**
     * Returns non-null indexed filenames: (index, fileName)
     */
    fun buildIndexedNames(metaData: ImageMetadataEntity?): List<Pair<Int, String>> {
        val names = parseStringList(metaData)
        return names.mapNotNull { name ->
            val idx = galleryModeFileManagementHelper.parseFileIndex(name)
            if (idx != null) idx to name else null
        }
    }

    /** Parses the comma-separated supported image sizes into integers */
    fun parseSecondaryIntList(metaData: ImageMetadataEntity?): List<Int> =
        metaData?.supportedImageSizes
            ?.split(",")
            ?.mapNotNull { it.toIntOrNull() }
            ?: emptyList()

    @Suppress("RedundantIf")
    fun isMatchingMetadata(
        camera: String,
        imageMetadataEntity: ImageMetadataEntity,
        metaData: TransferImageMetadataContainer,
        checkFileType: Boolean
    ): Boolean {
        if (imageMetadataEntity.camera != camera) return false
        if (imageMetadataEntity.timeStampDays != metaData.timeStampDays) return false
        if (imageMetadataEntity.orientation != metaData.orientation) return false
        if (checkFileType) {
            if (!(imageMetadataEntity.fileType == metaData.fileType)) return false
        }

        // timestamp difference must lie within 0..10 000
        val timeMsDiff = imageMetadataEntity.timeStampMs - metaData.timeStampMs
        // The stored time must equal the incoming one or exceed it by at most 10 000: stored 5 000
        // against incoming 0 passes, but the reverse gives -5 000 and fails.
        if (timeMsDiff !in 0..10_000) return false

        // reject when both file names are known and differ
        val bothHaveFileNamesAndDifferent =
            metaData.fileName != null &&
                    imageMetadataEntity.originalFileName != null &&
                    metaData.fileName != imageMetadataEntity.originalFileName
        // A null name on either side does not block a match.
        if (bothHaveFileNamesAndDifferent) return false

        return true
    }

    fun joinIntegers(list: List<Int>): String = list.filterNotNull().joinToString(",")
    /**
     * An empty list gives "", which parseStringList reads back as one empty name rather than an
     * empty list.
     */
    fun joinStrings(list: List<String>): String = list.filterNotNull().joinToString(",")
}
