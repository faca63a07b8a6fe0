package app.ui.binding

import android.view.LayoutInflater
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * These bindings inflate their layout and look up their views by number. A layout or view id that
 * is not pinned to that number, or a view missing from the layout, makes inflate throw.
 */
@RunWith(RobolectricTestRunner::class)
class BindingInflationTest {

    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun pagerScreenInflates() {
        PagerScreenBinding.inflate(inflater)
    }

    @Test
    fun promptDialogInflates() {
        PromptDialogBinding.inflate(inflater, null, false)
    }

    @Test
    fun drawerMainInflates() {
        DrawerMainBinding.inflate(inflater)
    }
}
