/*
 * Describes one dropdown entry: an integer code, a title, optional icons, selectability and an
 * optional color.
 */
package app.camera.model

data class DropdownMenuItem(
    val codedValue: Int,
    val leadingIcon: CameraIconGlyphs?,
    val title: String,
    val trailingIcon: CameraIconGlyphs?,
    val isSelectable: Boolean,
    val color: Int? = null,
)
