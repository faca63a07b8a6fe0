/*
 * Holds the display data for one gallery image, such as its files, camera, download state and
 * storage location. On construction it rewrites width and height so that their order matches the
 * orientation code.
 */
package app.camera.model

import java.io.File
import java.util.UUID

data class GalleryImageUiItem(
    override val uiElementId: String = UUID.randomUUID().toString(),
    val name: String,
    val orientation: Int,
    override var width: Int,
    override var height: Int,
    val thumbnailFile: File?,
    val bestQualityFile: File?,
    override val camera: String,
    val hasBiggerImageSize: Boolean,
    val downloadedSizes: List<Int>,
    val isQueued: Boolean,
    val isInSdCard: Boolean
) : GalleryItem2() {
    init {
        // width and height are reordered to match the orientation property
        val dimension = getDimensionSetOrderedBasedOnOrientation()
        // The init block runs after the constructor has set width and height, so the properties
        // end up holding the reordered pair.
        width = dimension.first
        height = dimension.second
    }

    /**
     * For codes 1–4 the larger side becomes the width, and for codes 5–8 the larger side becomes
     * the height. For example, orientation 6 with 4000×3000 becomes width 3000, height 4000. Any
     * other code keeps the order it was given.
     */
    private fun getDimensionSetOrderedBasedOnOrientation() = when (orientation) {
        1, 2, 3, 4 -> {
            // landscape
            if (width > height) {
                Pair(width, height)
            } else {
                Pair(height, width)
            }
        }
        5, 6, 7, 8 -> {
            // Portrait
            if (height > width) {
                Pair(width, height)
            } else {
                Pair(height, width)
            }
        }
        else -> {
            Pair(width, height)
        }
    }
}
