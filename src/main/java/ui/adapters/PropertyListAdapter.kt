/*
 * Base for list adapters that show EditableSetting values, where subclasses supply the row view,
 * its holder and the text size. getView reuses a row when the row's tag carries a holder,
 * otherwise it creates a new row and stores its holder in the tag. bindItem sets the typeface,
 * text and size, and shows the fraction view for fractional shutter values. It then picks a color
 * style from the item's flags. setItems swaps the list and asks the list to redraw.
 */
package ui.adapters


import com.jallalio.unleashed.R
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.camera.model.EditableSetting
import app.camera.settings.CameraSettingsProvider
import app.settings2.ResourceKey
import app.crashlytics.CrashlyticsManager

abstract class PropertyListAdapter<T : EditableSetting, C : PropertyListAdapter.PropertyViewHolder>(
    private val uiDataProvider: CameraSettingsProvider,
    private val crashlyticsManager: CrashlyticsManager
) : BaseAdapter() {

    /**
     * Empty until setItems is called, so getCount is 0 before then.
     */
    private var items: List<T> = emptyList()

    fun getItemAt(i: Int): T = items[i]

    override fun getItem(position: Int): T = items[position]

    protected fun getItems(): List<T> = items

    abstract fun getTextSize(item: T): Float
    abstract fun createView(item: T, parent: ViewGroup): View
    abstract fun createHolder(row: View, item: T): C

    override fun getCount(): Int = items.size

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(i: Int): Long = 0

    override fun getView(i: Int, row: View?, parent: ViewGroup): View {
        val context = parent.context
        val item = getItemAt(i)

        // A recycled row with no tag gives a null holder, and binding is then skipped, so the row
        // keeps its old content.
        val (actualRow, holder) = row?.let {
            @Suppress("UNCHECKED_CAST")
            val typedHolder = it.tag as? C
            it to typedHolder
        } ?: run {
            val newRow = createView(item, parent)
            val newHolder = createHolder(newRow, item)
            // The holder is stored in the tag so that the next reuse of this row can find it
            // without looking the views up again.
            newRow.tag = newHolder
            newRow to newHolder
        }

        holder?.let {
            bindItem(it, item, context)
        }
        return actualRow
    }

    open fun bindItem(holder: C, item: T, context: Context) {
        // "icon" values use the default typeface, and every other value uses the title typeface.
        val typeface = if (item.key != "icon") uiDataProvider.getTitleTypeface() else uiDataProvider.getDefaultTypeface()
        val textSize = getTextSize(item)
        holder.getValueView().setTypeface(typeface)
        val displayValue = item.value
        holder.getValueView().text = displayValue
        holder.getValueView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        val options = item.options
        // Null options count as no shutter limit.
        val hasShutterLimit = options?.any {
            it == ResourceKey.CameraSettingKey.NightShutterSpeedLimit ||
                    it == ResourceKey.CameraSettingKey.DayShutterSpeedLimit ||
                    it == ResourceKey.CameraSettingKey.ShutterSpeed
        } ?: false

        // The fraction view is hidden first because rows are recycled and may still show it from
        // an earlier item.
        holder.getFractionView().visibility = View.GONE
        if (hasShutterLimit) {
            // Fractional values show the fraction view and drop their first two characters
            if (displayValue.isNotEmpty() && displayValue.contains("/")) {
                holder.getFractionView().visibility = View.VISIBLE
                // For example, "1/250" is shown as "250", with the fraction view made visible.
                holder.getValueView().text = displayValue.substring(2)
            } else {
                holder.getFractionView().visibility = View.GONE
                // An empty value is reported
                if (displayValue.isEmpty()) {
                    // The empty value is reported to crashlyticsManager, and the row is left
                    // showing empty text.
                    crashlyticsManager.recordException(Exception("item.getValue == null. item $item"))
                }
            }
        }

        when {
            // The disabled style wins when isHidden is false or isEnabled is true. Otherwise
            // styleSelected is applied, and the flag styles are layered on it in order, so later
            // ones override colors. For example, a read-only item that isSet ends up white rather
            // than off-white.
            !item.isHidden || item.isEnabled -> styleDisabled(item, holder, context)
            else -> {
                styleSelected(item, holder,  context)
                if (item.isReadOnly) styleReadOnly(item, holder, context)
                if (item.isDefault) styleDimmed(item, holder, context)
                if (item.isSet) styleHighlighted(item, holder, context)
            }
        }
    }

    /**
     * Clears the container background, which styleHighlighted and styleDimmed leave untouched.
     */
    open fun styleSelected(item: T, holder: C, context: Context) {
        holder.getValueView().setTextColor(context.getColor(R.color.color3))
        holder.getFractionView().setTextColor(context.getColor(R.color.colorOffWhite))
        holder.getContainer().setBackgroundResource(0)
    }

    open fun styleReadOnly(item: T, holder: C, context: Context) {
        holder.getValueView().setTextColor(context.getColor(R.color.colorOffWhite))
        holder.getFractionView().setTextColor(context.getColor(R.color.colorOffWhite))
        holder.getContainer().setBackgroundResource(0)
    }

    open fun styleHighlighted(item: T, holder: C, context: Context) {
        holder.getValueView().setTextColor(context.getColor(R.color.colorWhite))
        holder.getFractionView().setTextColor(context.getColor(R.color.colorWhite))
    }

    open fun styleDimmed(item: T, holder: C, context: Context) {
        holder.getValueView().setTextColor(context.getColor(R.color.colorWhite))
        holder.getFractionView().setTextColor(context.getColor(R.color.colorWhite))
    }

    open fun styleDisabled(item: T, holder: C, context: Context) {
        holder.getValueView().setTextColor(context.getColor(R.color.colorTransparentWhite))
        holder.getFractionView().setTextColor(context.getColor(R.color.colorTransparentWhite))
        holder.getContainer().setBackgroundResource(0)
    }

    /**
     * The adapter keeps the given list itself, not a copy.
     */
    fun setItems(data: List<T>) {
        items = data
        notifyDataSetChanged()
    }
    /**
     * Gives the adapter the container and the two text views of a row, whatever the subclass
     * layout is.
     */
    interface PropertyViewHolder {
        fun getContainer(): View
        fun getValueView(): AppCompatTextView
        fun getFractionView(): TextView
    }
}

/*
 * EditableSetting declares its members under other names; these give the adapter's names, in the
 * interface's order: key = valueKind, options = types, isHidden = isAvailable, isEnabled =
 * isDisabledByApp, isDefault = isBad, isSet = isError.
 */
private val EditableSetting.key: String get() = valueKind
private val EditableSetting.options: List<ResourceKey>? get() = types
private val EditableSetting.isHidden: Boolean get() = isAvailable
private val EditableSetting.isEnabled: Boolean get() = isDisabledByApp
private val EditableSetting.isDefault: Boolean get() = isBad
private val EditableSetting.isSet: Boolean get() = isError

private fun CameraSettingsProvider.getTitleTypeface() = titleTypeface
private fun CameraSettingsProvider.getDefaultTypeface() = defaultTypeface
