/*
 * Accepts a dropdown item only when its coded value is 98 or 99.
 */
package app.gallery

import app.camera.model.DropdownMenuItem

object MediaTypeFilter : (DropdownMenuItem) -> Boolean {
    override fun invoke(mediaType: DropdownMenuItem): Boolean {
        val mediaTypeValue = mediaType.codedValue
        return mediaTypeValue == 98 || mediaTypeValue == 99
    }
}
