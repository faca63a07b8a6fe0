package app.camera.model

/**
 * One cell of the gallery grid: a downloaded image or a placeholder, keyed by uiElementId and
 * sized in pixels of the image it stands for.
 */
abstract class GalleryItem2 {
    abstract val uiElementId: String
    abstract val camera: String
    abstract val width: Int
    abstract val height: Int

    /** Wider than tall; the grid then fixes the height and scales the width. */
    val isLandscape: Boolean
        get() = width > height
}
