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
    fun bindingsInflateTheirPinnedLayouts() {
        PagerScreenBinding.inflate(inflater)
        PromptDialogBinding.inflate(inflater, null, false)
        DrawerMainBinding.inflate(inflater)
        // Material's text fields need a Material theme, as the app's activities have.
        val themed = android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)
        FormScreenBinding.inflate(LayoutInflater.from(themed), null, false)
    }
}
