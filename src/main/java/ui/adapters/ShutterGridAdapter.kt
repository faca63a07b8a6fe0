/*
 * Grid adapter that inflates list_item_value for every cell. It builds a SelectableViewHolder from
 * the container, the value text, an optional fraction view and a shutter-fraction view. Cells
 * whose value kind is "icon" use the huge text size, and all others use the normal one.
 */
package ui.adapters


import com.jallalio.unleashed.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.camera.model.SelectableGridItem
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.crashlytics.CrashlyticsManager

class ShutterGridAdapter(
    uiDataProvider: CameraSettingsProvider,
    crashlyticsManager: CrashlyticsManager,
    private val resourcesManager: ResourceProvider
) : SelectableValueAdapter(uiDataProvider, crashlyticsManager) {

    override fun createHolder(row: View, item: SelectableGridItem): SelectableViewHolder {
        // The fraction view is looked up as nullable, so the layout may lack it.
        return SelectableViewHolder(
            row.findViewById<View>(R.id.linearLayout3),
            row.findViewById<AppCompatTextView>(R.id.grid_item_value_tv),
            row.findViewById<TextView?>(R.id.fraction),
            row.findViewById<TextView>(R.id.shutter_speed_fraction_tv)
        )
    }

    /**
     * For example, an "icon" cell gets text_size_huge, and a numeric shutter value gets text_size.
     */
    override fun getTextSize(item: SelectableGridItem): Float =
        if (item.key == "icon") resourcesManager.getDimension2(R.dimen.text_size_huge)
        else resourcesManager.getDimension2(R.dimen.text_size)

    override fun createView(item: SelectableGridItem, parent: ViewGroup): View {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The parent is passed only for its layout params, and the adapter's list adds the view
        // itself.
        return inflater.inflate(R.layout.list_item_value, parent, false)
    }
}

/** The cell's value kind ("icon" for glyph values) under the name the grid adapters use. */
private val SelectableGridItem.key: String
    get() = valueKind
