/*
 * Item list where only the selected row shows an icon, and that icon reflects the current sort
 * direction. setSortOrder updates the selected position and the direction together, then redraws
 * every row.
 */
package ui.adapters

import android.content.Context
import app.camera.model.CameraIconGlyphs
import app.camera.model.SortOrder
import app.camera.model.StyleSpec
import app.devices.ResourceProvider

class SortOrderAdapter(
    context: Context,
    resourcesManager: ResourceProvider,
    data: List<StyleSpec>,
    enableFirstItem: Boolean
) : AbstractItemListAdapter(context, resourcesManager, data, enableFirstItem) {
    private var sortOrder: SortOrder? = null

    /**
     * A null or ascending order both show the A–Z glyph; only Descending shows Z–A.
     */
    override fun getItemsStyleNeutral(position: Int): CameraIconGlyphs {
        return if (sortOrder == SortOrder.Descending)
            CameraIconGlyphs.Symbol20xSortZA
        else
            CameraIconGlyphs.Symbol20xSortAZ
    }

    override fun isIconVisible(position: Int): Boolean {
        // selectedPosition is the inherited field that setSortOrder writes, so exactly the row
        // last passed there shows its icon.
        return selectedPosition == position
    }

    fun setSortOrder(position:Int, sortOrder: SortOrder?) {
        selectedPosition = position
        this.sortOrder = sortOrder
        notifyDataSetChanged()
    }

    fun getSortOrder(): SortOrder? {
        return sortOrder
    }
}
