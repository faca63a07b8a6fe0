/*
 * Drives a 250 dp popover that offers the Neutral and Positive styles, with Negative passed as the
 * selected item that the base class lists first. Each show builds a fresh ShareActionAdapter
 * before the base wiring runs.
 */
package app.layout

import android.content.Context
import android.view.View
import app.camera.model.ResourceStyle
import app.camera.settings.dipToPixels
import app.devices.ResourceProvider
import ui.adapters.ShareActionAdapter

class ThemeMenuDriver(
    context: Context,
    private val resourcesManager : ResourceProvider,
    anchorView: View)
: PopOverMenuDriver<ShareActionAdapter> (context, anchorView, menuItems, defaultItem, toPixels(context))
{
    private val context2 : Context = context

    companion object {

        /**
         * Kept in the companion because they are read in the superclass constructor call, before
         * instance properties exist.
         */
        private val menuItems = listOf(ResourceStyle.Neutral, ResourceStyle.Positive)

        private val defaultItem = ResourceStyle.Negative

        private fun toPixels(context: Context): Int {
            return (context.dipToPixels(250f)).toInt()
        }
    }

    override fun show() {
        adapter = ShareActionAdapter(context2, resourcesManager, menuItems, hasSelectedItem())
        super.show()
    }



}
