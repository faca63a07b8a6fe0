/*
 * Holds one image's metadata, from dimensions and timestamps to file names and SD-card location.
 */
package entity

data class ImageMetadataEntity(
    val objectId: Int,
    val camera: String,
    val payloadSize: Int,
    val width: Int,
    val height: Int,
    val size: Int,
    val timeStampDays: Int,
    val timeStampMs: Int,
    val imageType: Int,
    val fileType: Int,
    val orientation: Int,
    val supportedImageSizes: String,
    val downloadedSizes: String,
    val originalFileName: String,
    val storageFileNames: String,
    val linkedToPhoto: Int?,
    val isInSdCard: Boolean,
    val isVisibleInThumbnailMode: Boolean = true
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it, and a copy starts at
     * 0.
     */
    var position: Int = 0
}
