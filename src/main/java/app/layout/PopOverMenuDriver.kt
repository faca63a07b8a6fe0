package app.layout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.ListPopupWindow
import com.jallalio.unleashed.R
import app.camera.model.StyleSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.adapters.AbstractItemListAdapter

/**
 * Popup list anchored to anchorView. Subclasses must set adapter before calling super.show(),
 * because show() hands the current adapter to the popup.
 */
abstract class PopOverMenuDriver<T : AbstractItemListAdapter> (
    private val context: Context,
    private val anchorView: View,
    menuItems: List<StyleSpec>,
    private val selectedItem: StyleSpec?,
    private val gravity: Int) {

    private val popupWindow = ListPopupWindow(context)
    private var onMenuItemClick: ((StyleSpec) -> Unit)? = null
    protected val menuItems = mutableListOf<StyleSpec>()
    protected var adapter : T? = null

    init {
        this.menuItems.clear()
        // The selected item, if any, is listed first
        if (hasSelectedItem())
            this.menuItems.add(0, selectedItem!!)
        this.menuItems.addAll(menuItems)
    }

    protected fun hasSelectedItem(): Boolean {
        return (selectedItem != null);
    }

    protected open fun onMenuShown() {}

    protected open fun onItemClick(position: Int) {
        // position indexes menuItems, which holds the selected item, if any, at 0. The listener
        // runs before the popup is dismissed.
        onMenuItemClick?.invoke(menuItems[position])
        // Dismiss the menu shortly after the click
        GlobalScope.launch(Dispatchers.Main) {
            // Dismissal runs on the Main dispatcher, so the popup is only touched from the UI
            // thread.
            delay(300)
            popupWindow.dismiss()
        }
    }

    /**
     * Only configures the popup and wires the anchor's click. The popup opens when the anchor is
     * tapped.
     */
    @SuppressWarnings("WeakerAccess")
    open fun show()
    {
        popupWindow.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.pane_background))
        popupWindow.anchorView = anchorView
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.width = gravity
        popupWindow.horizontalOffset = (anchorView.layoutParams.width - popupWindow.width) / 2
        popupWindow.setAdapter(adapter)
        popupWindow.setOnItemClickListener{ _, _, position, _ -> onItemClick(position)}
        anchorView.setOnClickListener {
            // onMenuShown runs before popup.show(), so subclasses can update adapter state before
            // the list appears.
            popupWindow.anchorView = it
            onMenuShown()
            popupWindow.show()
        }
    }

    /**
     * Set click listener which will be called when clicking one of the menu items.
     *
     * @param onMenuItemClick The listener to be called when clicking one of the menu items.
     * @return This driver, useful for chaining calls.
     */
    fun setOnMenuItemClickListener(onMenuItemClick: (StyleSpec) -> Unit): PopOverMenuDriver<T> {
        // Replaces any earlier listener.
        this.onMenuItemClick = onMenuItemClick
        return this
    }

}
