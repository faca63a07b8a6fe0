/*
 * Data-class placeholder whose width and height are vars. Unless an id is passed in, each instance
 * gets a new random id.
 */
package app.camera.model

import java.util.UUID

data class GalleryPlaceholderUiItem(
    override val uiElementId: String = UUID.randomUUID().toString(),
    override val camera: String,
    override var width: Int = 3,
    override var height: Int = 2,
    val orientation: Int = 1,
) : GalleryItem2()
