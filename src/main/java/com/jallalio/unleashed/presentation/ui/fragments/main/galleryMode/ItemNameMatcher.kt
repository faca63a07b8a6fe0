/*
 * Matches image items sharing the given item's UI element id; a null item matches only null ids.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2

internal class ItemNameMatcher(private val item: GalleryItem2?) : (GalleryImageUiItem) -> Boolean {
    override fun invoke(it: GalleryImageUiItem): Boolean {
        return it.uiElementId == item?.uiElementId
    }
}
