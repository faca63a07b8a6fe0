/*
 * Gallery placeholder with fixed 3×2 dimensions by default and orientation 1, which the image item
 * treats as landscape.
 */
package app.camera.model

import java.util.UUID

class GalleryPlaceholderSimpleUiItem(
    override val uiElementId: String = UUID.randomUUID().toString(),
    override val camera: String,
    override val width: Int = 3,
    override val height: Int = 2,
    val orientation: Int = 1,
) : GalleryItem2()
