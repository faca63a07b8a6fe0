/*
 * Base for property grids whose cells can be selected, layering colors and frames on top of
 * PropertyListAdapter's per-state styling. Each style hook first runs the parent version, then
 * recolors the optional title. Only for a selected item does it also swap the container frame and
 * the value and fraction text colors. bindItem adds the item label to the title view after the
 * parent has bound the cell.
 */
package ui.adapters


import com.jallalio.unleashed.R
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.camera.model.SelectableGridItem
import app.camera.settings.CameraSettingsProvider
import app.crashlytics.CrashlyticsManager

abstract class SelectableValueAdapter(
    uiDataProvider: CameraSettingsProvider, crashlyticsManager: CrashlyticsManager
) :
    PropertyListAdapter<SelectableGridItem, SelectableValueAdapter.SelectableViewHolder>(
        uiDataProvider, crashlyticsManager
    ) {

    /**
     * Every cell in this state gets a white title. A selected item also gets a white frame with
     * black value, title and fraction text, so its title ends up black rather than white.
     */
    override fun styleSelected(
        item: SelectableGridItem, holder: SelectableViewHolder, context: Context
    ) {
        super.styleSelected(item, holder, context)
        holder.txtTitle?.setTextColor(context.getColor(R.color.white))

        if (item.isSelected) {
            holder.container.setBackgroundResource(R.drawable.white_frame)
            holder.txtValue.setTextColor(context.getColor(R.color.black))
            holder.txtTitle?.setTextColor(context.getColor(R.color.black))
            holder.txtShutterFraction.setTextColor(context.getColor(R.color.black))
        }
    }

    /**
     * Sets a gray title. A selected item gets a gray frame with gray value and fraction text,
     * while its title stays gray.
     */
    override fun styleDimmed(
        item: SelectableGridItem, holder: SelectableViewHolder, context: Context
    ) {
        super.styleDimmed(item, holder, context)
        holder.txtTitle?.setTextColor(context.getColor(R.color.gray_disabled))
        if (item.isSelected) {
            holder.container.setBackgroundResource(R.drawable.gray_frame)
            holder.txtValue.setTextColor(context.getColor(R.color.gray_disabled))
            holder.txtShutterFraction.setTextColor(context.getColor(R.color.gray_disabled))
        }
    }

    /**
     * Uses the same colors as styleDimmed, so any visible difference between the two states comes
     * only from the parent call.
     */
    override fun styleHighlighted(
        item: SelectableGridItem, holder: SelectableViewHolder, context: Context
    ) {
        super.styleHighlighted(item, holder, context)
        holder.txtTitle?.setTextColor(context.getColor(R.color.gray_disabled))
        if (item.isSelected) {
            holder.container.setBackgroundResource(R.drawable.gray_frame)
            holder.txtValue.setTextColor(context.getColor(R.color.gray_disabled))
            holder.txtShutterFraction.setTextColor(context.getColor(R.color.gray_disabled))
        }
    }

    /**
     * Only the title color changes, plus a silver frame when the item is selected. Value and
     * fraction colors stay as the parent set them.
     */
    override fun styleDisabled(
        item: SelectableGridItem, holder: SelectableViewHolder, context: Context
    ) {
        super.styleDisabled(item, holder, context)
        holder.txtTitle?.setTextColor(context.getColor(R.color.gray_semidark))
        if (item.isSelected) {
            holder.container.setBackgroundResource(R.drawable.silver_frame)
        }
    }

    /**
     * Read-only cells keep white text throughout, and a selected one gets a dark gray frame.
     */
    override fun styleReadOnly(
        item: SelectableGridItem, holder: SelectableViewHolder, context: Context
    ) {
        super.styleReadOnly(item, holder, context)
        holder.txtTitle?.setTextColor(context.getColor(R.color.white))
        if (item.isSelected) {
            holder.container.setBackgroundResource(R.drawable.dark_gray_frame)
            holder.txtValue.setTextColor(context.getColor(R.color.white))
            holder.txtShutterFraction.setTextColor(context.getColor(R.color.white))
        }
    }

    /**
     * txtTitle may be null for layouts without a title view, so the label is set only when that
     * view exists.
     */
    override fun bindItem(
        holder: SelectableViewHolder, item: SelectableGridItem, context: Context
    ) {
        super.bindItem(holder, item, context)
        holder.txtTitle?.apply { text = item.label }
    }


    /**
     * The container getter is given another JVM name so it does not clash with the explicit
     * getContainer override, which would otherwise share its JVM signature.
     */
    data class SelectableViewHolder(
        @get:JvmName("containerView") val container: View,
        val txtValue: AppCompatTextView,
        val txtTitle: TextView?,
        val txtShutterFraction: TextView
    ) : PropertyListAdapter.PropertyViewHolder
    {
        override fun getContainer(): View = container
        override fun getValueView(): AppCompatTextView = txtValue
        override fun getFractionView(): TextView = txtShutterFraction
    }
}
