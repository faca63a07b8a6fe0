/*
 * Shows a list of ListRow items as ProjectRowView rows in a RecyclerView, picking each row's
 * trailing action, colours, visibilities and sync animation from the item's type and style fields.
 * Callers push rows through setItems and flags through the setters; setQrCodeEnabled and
 * setSearchNavigationEnabled do not notify, so their values appear only on rows bound afterwards.
 * Selection state lives in selectedItems, which bind reads to mark rows. Row clicks go to
 * updateSelection while selection mode is on, except for InitialPlusRow, and to onItemClicked
 * otherwise.
 */
package ui.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.camera.model.FolderRowItem
import app.camera.model.InitialPlusRow
import app.camera.model.ListRow
import app.camera.model.NameListTagItem
import app.devices.ThemeValues
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView

/**
 * Adapter for showing projects in a vertical list.
 */
class ProjectListAdapter(
    context: Context,
    private val colors: ThemeValues,
    private val onItemClicked: (ListRow) -> Unit,
    private val onItemSelected: (List<ListRow>) -> Unit,
    private val onLongClicked: (ListRow) -> Unit,
    private val onLeadingIconClicked: (ListRow) -> Unit,
    private val onTrailingIconClicked: (ListRow) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var items = emptyList<ListRow>()
    private var searchNavigationEnabled = false
    private var selectionMode = false
    private var qrCodeEnabled = false

    /**
     * An itemChanged of -1 redraws the whole list; any other value redraws just that position, so
     * it suits only an in-place change to one row.
     */
    fun setItems(items: List<ListRow>?, itemChanged: Int) {
        this.items = items ?: emptyList()
        if (itemChanged != -1) {
            notifyItemChanged(itemChanged)
        } else {
            notifyDataSetChanged()
        }
    }

    fun setQrCodeEnabled(enabled: Boolean) {
        qrCodeEnabled = enabled
    }

    private inner class ProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rowView = itemView.requireViewById<ProjectRowView>(R.id.item_name_list_file_row)

        fun bind(item: ListRow) {
            val isNamesListTag = item is NameListTagItem
            val isInitialPlusRow = item is InitialPlusRow
            // QR code button only for name list items; chevron for all other rows
            val trailingAction = when {
                !isNamesListTag -> ProjectRowView.TrailingAction.CHEVRON
                qrCodeEnabled -> ProjectRowView.TrailingAction.QR_CODE
                else -> ProjectRowView.TrailingAction.NONE
            }

            // Configure the row view with the item data
            rowView.apply {
                setItemTitle(item.title)
                setLeadingIcon(item.icon)
                setSearchNavigationText(item.tag)
                setItemBarcode(item.code)
                setTrailingAction(trailingAction) { onTrailingIconClicked(item) }

                // A null style skips the setter, so a recycled view keeps the colour it was last
                // given.
                toColorStateList(item.titleStyle)?.let { setItemTitleColor(it) }
                toColorStateList(item.codeStyle)?.let { setItemBarcodeColor(it) }
                toColorStateList(item.dividerStyle)?.let { setLeadingIconColor(it) }
                // Unlike the colours above, the background is set even when its style is null.
                setContainerBackground(toColorStateList(item.rowBackground), item is NameListTagItem)

                setSearchNavigationVisibility(searchNavigationEnabled && item.tag != null)
                setEditModeIndicatorVisibility(selectionMode, isInitialPlusRow)
                setBarcodeVisibility(isNamesListTag)
                // Name list rows show the trailing icon only when QR codes are enabled
                setTrailingIconVisibility(!isNamesListTag || qrCodeEnabled)

                // Show a rotating sync animation while the folder is loading
                if (item is FolderRowItem) {
                    // Runs after the style colours above, so an ERROR load state overrides any
                    // colour set from dividerStyle.
                    setIsSyncAnimationActive(item.loadState == FolderRowItem.LoadState.LOADING)
                    // Signal a load error with the critical colour on the leading icon
                    if (item.loadState == FolderRowItem.LoadState.ERROR) {
                        setLeadingIconColor(ColorStateList.valueOf(colors.textCriticalColor))
                    }
                } else {
                    setIsSyncAnimationActive(false)
                }

                setLeadingIconClickListener { onLeadingIconClicked(item) }
                // Uses equals on ListRow, so an equal item from a newer list still shows as
                // selected.
                setItemSelected(selectedItems.contains(item))

                // Handle item click - switch between view and select state
                setOnClickListener {
                    // InitialPlusRow can never be selected; in selection mode a tap on it still
                    // reaches onItemClicked.
                    if (selectionMode && !isInitialPlusRow) {
                        updateSelection(listOf(item))
                    } else {
                        onItemClicked(item)
                    }
                }

                // Handle long press outside selection mode
                setOnLongClickListener {
                    // Returning false leaves the long press unconsumed while selecting.
                    if (selectionMode) {
                        false
                    } else {
                        onLongClicked(item)
                        true
                    }
                }
            }
        }

        /**
         * CLICKABLE_TEXT is already a ColorStateList in the theme; every other style wraps a
         * single colour.
         */
        private fun toColorStateList(style: ListRow.RowStyle?): ColorStateList? {
            return when(style) {
                ListRow.RowStyle.TEXT_WEAK_COLOR -> ColorStateList.valueOf(colors.textWeakColor)
                ListRow.RowStyle.ROW_INITIAL_BACKGROUND -> ColorStateList.valueOf(colors.rowInitialBackgroundColor)
                ListRow.RowStyle.ROW_ACTIVE_TAG_BACKGROUND -> ColorStateList.valueOf(colors.rowActiveTagBackgroundColor)
                ListRow.RowStyle.CLICKABLE_TEXT -> colors.clickableTextColor
                ListRow.RowStyle.SCANNER_DETECTED -> ColorStateList.valueOf(colors.scannerDetectedColor)
                ListRow.RowStyle.CODE_CONFIRMED -> ColorStateList.valueOf(colors.codeConfirmedColor)
                ListRow.RowStyle.CODE_ERROR -> ColorStateList.valueOf(colors.codeErrorColor)
                ListRow.RowStyle.HAIRLINE -> ColorStateList.valueOf(colors.hairlineColor)
                null -> null
            }
        }
    }

    /**
     * onItemSelected receives this same list instance, not a copy.
     */
    val selectedItems = mutableListOf<ListRow>()

    /**
     * Adds only items not yet selected and never removes any; e.g. selected [A, B] with newItems
     * [B, C] gives [A, B, C].
     */
    private fun replaceSelection(newItems: List<ListRow>) {
        val toAdd = ArrayList(newItems)
        toAdd.removeAll(selectedItems)
        selectedItems.addAll(toAdd)
        notifyItemRangeChanged(0, itemCount)
    }

    private fun toggleSelection(item: ListRow) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
        } else {
            selectedItems.add(item)
        }
        // Redraws only the toggled row, found by its index in the current items.
        notifyItemChanged(items.indexOf(item))
    }

    private fun clearSelection() {
        selectedItems.clear()
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Turning selection mode off clears the selection without calling onItemSelected; every row is
     * rebound to show or hide the edit indicator.
     */
    fun setSelectionMode(enable: Boolean) {
        selectionMode = enable
        if (!enable) {
            selectedItems.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Ignored outside selection mode; null or empty clears, one item toggles, two or more are
     * added to the selection.
     */
    fun updateSelection(newItems: List<ListRow>?) {
        if (!selectionMode) {
            return
        }

        when {
            newItems == null -> clearSelection()
            newItems.isEmpty() -> clearSelection()
            newItems.size == 1 -> toggleSelection(newItems.first())
            else -> replaceSelection(newItems)
        }

        onItemSelected(selectedItems)
    }

    fun isSelectionMode(): Boolean = selectionMode

    fun setSearchNavigationEnabled(enabled: Boolean) {
        searchNavigationEnabled = enabled
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_project_row, parent, false)
        return ProjectViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ProjectViewHolder).bind(items[position])
    }
}
