package ui.adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.camera.model.CameraIconGlyphs
import app.camera.model.StyleSpec
import app.camera.settings.DensityUtils
import app.devices.ResourceProvider
import com.jallalio.unleashed.R

/**
 * Base adapter for simple item lists.
 * Holds the [data] list, rendering, and [selectedPosition] tracking. The two
 * abstract hooks below are the only things subclasses need to configure.
 *
 * When [firstItemDisabled] is set, position 0 is rendered centered, disabled, and
 * non-clickable.
 */
abstract class AbstractItemListAdapter(
    context: Context,
    private val resourcesManager: ResourceProvider,
    private var data: List<StyleSpec>,
    private val firstItemDisabled: Boolean
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * -1 means nothing is selected. The setter checks no bounds and does not redraw, so the caller
     * must refresh the list.
     */
    @get:JvmName("selectedPositionValue") @set:JvmName("selectedPositionValue")
    protected var selectedPosition: Int = -1
    fun getSelectedPosition(): Int = selectedPosition
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getCount(): Int = data.size
    override fun getItem(position: Int): Any = data[position]
    override fun getItemId(position: Int): Long = position.toLong()

    /** The icon glyphs for [position], or null if none. */
    abstract fun getItemsStyleNeutral(position: Int): CameraIconGlyphs?

    /** Whether the icon TextView is shown for [position]. */
    abstract fun isIconVisible(position: Int): Boolean

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is ignored and each row is inflated fresh. Because of this, the centred,
        // disabled styling of row 0 never carries over into a reused row.
        val view = inflater.inflate(R.layout.item_simple_list, parent, false)

        val itemTitle: TextView = view.requireViewById(R.id.item_name)
        val itemIcon: TextView = view.requireViewById(R.id.item_icon)
        val itemDivider: View = view.requireViewById(R.id.item_divider)

        // The title is resolved from the item's resource id through the resource provider.
        itemTitle.text = resourcesManager.getString(data[position].resId)

        if (firstItemDisabled && position == 0) {
            // Non-clickable placeholder row.
            val pad = DensityUtils.dpToPx(view.context, 8f).toInt()
            itemTitle.setPadding(pad, pad, pad, pad)
            itemTitle.gravity = Gravity.CENTER
            itemTitle.isEnabled = false
            itemTitle.isClickable = false
        }

        // With no glyph, the icon keeps the text from the layout.
        getItemsStyleNeutral(position)?.let { itemIcon.text = it.glyph }

        itemIcon.visibility = if (isIconVisible(position)) View.VISIBLE else View.GONE
        // The last row has no divider; with one item, its only row has none.
        itemDivider.visibility = if (position == data.lastIndex) View.GONE else View.VISIBLE

        return view
    }

}
