/*
 * Drives the sort popover: four sort choices listed under a NoneChoice placeholder, 250 dp wide.
 * Each show builds a fresh SortOrderAdapter. Opening the menu copies the current choice and order
 * from currentSelectionProvider into the adapter. Clicking a row then either picks it or toggles
 * its order.
 */
package app.layout

import android.content.Context
import android.view.View
import app.camera.model.SortOrder
import app.camera.model.SortingChoice
import app.camera.settings.dipToPixels
import app.devices.ResourceProvider
import ui.adapters.SortOrderAdapter

class SortMenuDriver(
    context: Context,
    private val resourcesManager : ResourceProvider,
    anchorView: View,
    private val currentSelectionProvider: () -> Pair<SortingChoice, SortOrder>)
: PopOverMenuDriver<SortOrderAdapter> (context, anchorView, menuItems, defaultItem, toPixels(context))
{
    /**
     * Keeps the context, because the constructor parameter is not a property.
     */
    private val context3 : Context = context

    companion object {

        /**
         * These are read in the superclass constructor call, where no instance property exists
         * yet.
         */
        private val menuItems = listOf(
            SortingChoice.SecondChoice,
            SortingChoice.FirstChoice,
            SortingChoice.ThirdChoice,
            SortingChoice.FourthChoice
        )

        private val defaultItem = SortingChoice.NoneChoice

        private fun toPixels(context: Context): Int {
            return (context.dipToPixels(250f)).toInt()
        }
    }

    override fun show() {
        adapter = SortOrderAdapter(context3, resourcesManager, menuItems, hasSelectedItem())
        super.show()
    }

    @SuppressWarnings("WeakerAccess")
    override fun onItemClick(position: Int)
    {
        // The click listener receives the item before the adapter's sort order changes.
        super.onItemClick(position)
        // Example: clicking a new row makes it Ascending. Clicking the same row again makes it
        // Descending, and a third click makes it Ascending again.
        val sortOrder: SortOrder =
            if (adapter?.getSelectedPosition() !=  position) {
                 // first time on column - make it ascending
                SortOrder.Ascending
            } else {
                // toggle column sort order
                if (adapter?.getSortOrder() == SortOrder.Ascending) SortOrder.Descending else SortOrder.Ascending
            }

        adapter?.setSortOrder(position, sortOrder)
    }

    @SuppressWarnings("WeakerAccess")
    override fun onMenuShown() {
        val (choice, order) = currentSelectionProvider()
        // indexOf gives -1 for a choice outside the four listed ones, such as NoneChoice.
        adapter?.setSortOrder(menuItems.indexOf(choice), order)
    }



}
