/*
 * Item list that picks each entry's icon from its style: a neutral entry gets a share glyph, a
 * positive entry a download glyph, and any other entry no glyph. The first row never shows its
 * icon.
 */
package ui.adapters

import android.content.Context
import app.camera.model.CameraIconGlyphs
import app.camera.model.ResourceStyle
import app.camera.model.StyleSpec
import app.devices.ResourceProvider

class ShareActionAdapter(
    context: Context,
    resourcesManager: ResourceProvider,
    data: List<StyleSpec>,
    enableFirstItem: Boolean
) : AbstractItemListAdapter(context, resourcesManager, data, enableFirstItem) {

    private val items2: List<StyleSpec> = data


    override fun getItemsStyleNeutral(position: Int): CameraIconGlyphs? {
        val item = items2[position]
        // Compares against the two ResourceStyle values only, so any other StyleSpec returns null.
        return if (item == ResourceStyle.Neutral)
            CameraIconGlyphs.Symbol20xShareAndroid
        else if (item == ResourceStyle.Positive) {
            CameraIconGlyphs.Symbol20xDownloadAndroid
        } else null
    }

    override fun isIconVisible(position: Int): Boolean {
        return position != 0
    }
}
