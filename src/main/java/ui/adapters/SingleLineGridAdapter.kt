/*
 * Property grid with a single value line per cell, built on PropertyListAdapter through three
 * hooks. createView inflates the cell layout, and createHolder binds its container, value and
 * fraction views into a holder. getTextSize chooses the value text size: items whose valueKind is
 * "icon" get the icon dimension, and all others get the text dimension.
 */
package ui.adapters


import com.jallalio.unleashed.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.camera.model.SingleLineGridItem
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.crashlytics.CrashlyticsManager

class SingleLineGridAdapter(
    uiDataProvider: CameraSettingsProvider,
    crashlyticsManager: CrashlyticsManager,
    private val resourcesManager: ResourceProvider
) :
    PropertyListAdapter<SingleLineGridItem, SingleLineGridAdapter.SingleLineGridViewHolder>(
        uiDataProvider, crashlyticsManager
    ) {

    /**
     * Every cell looks up the same three view ids regardless of the item, so all items share one
     * layout shape.
     */
    override fun createHolder(row: View, item: SingleLineGridItem): SingleLineGridViewHolder {
        return SingleLineGridViewHolder(
            row.findViewById(R.id.linearLayout3),
            row.findViewById(R.id.grid_item_value_tv),
            row.findViewById(R.id.shutter_speed_fraction_tv)
        )
    }

    /**
     * The comparison is exact and case-sensitive, so a valueKind of "Icon" falls through to the
     * text size.
     */
    override fun getTextSize(item: SingleLineGridItem): Float {
        return if (item.valueKind == "icon")
            resourcesManager.getDimension2(R.dimen.icon_edit_size)
        else
            resourcesManager.getDimension2(R.dimen.text_edit_size)
    }

    /**
     * Inflates with attachToRoot false, so the parent's layout params are applied without adding
     * the view to the parent.
     */
    override fun createView(item: SingleLineGridItem, parent: ViewGroup): View {
        // Get the inflater and inflate the XML layout for each item
        return (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.grid_item_single_camera,
            parent,
            false
        )

    }

    /**
     * Same shape as SelectableViewHolder but without a title. The JvmName keeps the property
     * getter from clashing with getContainer.
     */
    data class SingleLineGridViewHolder(
        @get:JvmName("containerView") val container: View,
        val txtValue: AppCompatTextView,
        val txtShutterFraction: TextView
    ) :
        PropertyListAdapter.PropertyViewHolder
    {
        override fun getContainer(): View = container
        override fun getValueView(): AppCompatTextView = txtValue
        override fun getFractionView(): TextView = txtShutterFraction
    }
}
