/*
 * Grid adapter for limit settings that picks both the layout and the text size from two checks.
 * hasShutterLimit marks an item whose value is one of four "off" strings or whose options name a
 * day or night shutter, aperture or ISO limit. allItemsLackLimits is true when no item carries
 * options. Either check selects the disabled layout and the smaller text sizes, and icon cells
 * otherwise get the huge size.
 */
package ui.adapters


import com.jallalio.unleashed.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.camera.model.SelectableGridItem
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraSettingKey
import app.crashlytics.CrashlyticsManager

class ShutterLimitAdapter(
    crashlyticsManager: CrashlyticsManager,
    uiDataProvider: CameraSettingsProvider,
    private val resourcesManager: ResourceProvider
) : SelectableValueAdapter(uiDataProvider, crashlyticsManager) {

    /**
     * Returns true when every item has null options, and also for an empty list.
     */
    private fun allItemsLackLimits(): Boolean {
        // Scans the whole list on every call, and it runs once per row from both getTextSize and
        // createView.
        return getItems().all { it.options == null }
    }

    private fun hasShutterLimit(item: SelectableGridItem): Boolean {
        // These values always count as limit values
        if (item.value == resourcesManager.getString(R.string.df_value_off) ||
            item.value == resourcesManager.getString(R.string.df_value_off_2) ||
            item.value == resourcesManager.getString(R.string.df_value_off_3) ||
            item.value == resourcesManager.getString(R.string.df_value_off_4)) {
            // An "off" value counts as a limit even when the item has no options.
            return true
        }

        // Null options mean the item is not a limit value.
        return item.options?.any {
            it == CameraSettingKey.DayShutterSpeedLimit ||
                    it == CameraSettingKey.DayApertureLimit ||
                    it == CameraSettingKey.DayISOLimit ||
                    it == CameraSettingKey.NightShutterSpeedLimit ||
                    it == CameraSettingKey.NightApertureLimit ||
                    it == CameraSettingKey.NightISOLimit
        } ?: false
    }

    override fun createHolder(row: View, item: SelectableGridItem): SelectableViewHolder {
        return SelectableViewHolder(
            row.findViewById(R.id.linearLayout3),
            row.findViewById(R.id.grid_item_value_tv),
            row.findViewById<View>(R.id.fraction) as? TextView,
            row.findViewById(R.id.shutter_speed_fraction_tv)
        )
    }

    override fun getTextSize(item: SelectableGridItem): Float {
        val icon = item.key == "icon"
        val shutterLimit = hasShutterLimit(item)
        val allEmpty = allItemsLackLimits()

        // Icon mode and limit values pick the text size
        val size = when {
            // The first matching case wins. For example, a list with no options at all gives icons
            // normal size and other values small size. An item naming DayISOLimit gets small size,
            // or normal if it is an icon. A plain icon gets huge size.
            allEmpty && icon -> R.dimen.text_size_normal
            allEmpty -> R.dimen.text_size_small
            shutterLimit && icon -> R.dimen.text_size_normal
            shutterLimit -> R.dimen.text_size_small
            icon -> R.dimen.text_size_huge
            else -> R.dimen.text_size
        }

        return resourcesManager.getDimension2(size)
    }

    override fun createView(item: SelectableGridItem, parent: ViewGroup): View {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // createView runs only for new rows, so a recycled row keeps the layout it was first
        // inflated with even if the new item would choose the other one.
        return if (hasShutterLimit(item) || allItemsLackLimits()) {
            inflater.inflate(R.layout.list_item_value_disabled, parent, false)
        } else {
            inflater.inflate(R.layout.list_item_value, parent, false)
        }
    }
}

/** The cell's value kind ("icon" for glyph values) under the name the grid adapters use. */
private val SelectableGridItem.key: String
    get() = valueKind

/** The settings the cell shows, under the name the grid adapters use. */
private val SelectableGridItem.options: List<ResourceKey>?
    get() = types
