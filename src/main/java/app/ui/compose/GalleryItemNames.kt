package app.ui.compose

import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import java.io.File

// The names the gallery composables use for the gallery items' fields.

/** The key of the item's entry in the download progress list (its ui id). */
fun GalleryItem2.getName(): String = uiElementId

fun GalleryImageUiItem.isQueued(): Boolean = isQueued

fun GalleryImageUiItem.getThumbnailFile(): File? = thumbnailFile

/** True when a size larger than the thumbnail (size 1) is downloaded. */
fun GalleryImageUiItem.isDownloadedSizes(): Boolean = downloadedSizes.any { (it and 0xf) > 1 }

/** Only the thumbnail is on disk: it is shown cropped to fill its cell. */
fun GalleryImageUiItem.isCropped(): Boolean = bestQualityFile == null || bestQualityFile == thumbnailFile
