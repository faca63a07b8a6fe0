package app.start

import android.widget.ListView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.manage.ManageUnleashedsFragment
import app.manage.SavedUnitScreens
import com.jallalio.unleashed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import ui.info.home.InfoHomeFragment

/** From the start, the drawer opens and each of its rows opens its screen. */
class DrawerTest : SavedUnitScreens() {
    @Test
    fun drawerRowsOpenTheirScreens() {
        start(0)
        val nav = main.findViewById<ListView>(R.id.navList)
        val drawer = nav.parent.parent as DrawerLayout
        val screens = listOf(1, 2, 3, 4, 5, 0).map { position ->
            drawer.openDrawer(GravityCompat.START, false)
            idle()
            nav.performItemClick(row(nav, position), position, position.toLong())
            drawer.closeDrawer(GravityCompat.START, false)
            idle()
            shown.javaClass
        }
        assertEquals(6, screens.distinct().size)
        // Below the list: the units row opens manage units, the info row the info screen.
        val rows = listOf(R.id.drawerFooterLayout, R.id.drawerEmptyLayout).map { id ->
            drawer.openDrawer(GravityCompat.START, false)
            idle()
            main.findViewById<android.view.View>(id).performClick()
            idle()
            shown.javaClass
        }
        assertEquals(listOf(ManageUnleashedsFragment::class.java, InfoHomeFragment::class.java), rows)
    }
}
