/*
 * Runs each camera mode screen of MainActivity against the app graph's virtual unit. open
 * initializes the managers, empties the unit list, makes the virtual unit active, then starts the
 * activity with a forced screen number. It checks the fragment class and that the settings grid
 * lists the unit's values. It also checks that a shutter value picked through the view model
 * returns a code the unit then reports as current. The tests then press the trigger through the
 * view model's mainHost; on modes the unit cannot serve, pressTrigger returns false.
 */
package photomode

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import app.camera.model.EditableSetting
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.camera3.CameraSettingContainer
import app.camera3.AllowedValuesContainer
import app.settings2.ResourceKey.CameraControlKey
import app.timelapse.TimelapseModeFragment
import app.videomode.VideoModeFragment
import app.settings2.ResourceKey.CameraSettingKey
import app.camera.settings.ApplicationComponents
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import picker.CameraSettingsViewModel
import java.util.concurrent.TimeUnit

/** The values the screen's settings grid shows, read from its adapter. */
internal fun gridValues(view: View): List<String> = when {
    // Reads each adapter item of a GridView as an EditableSetting and takes its value string; an
    // item of another type makes the cast throw.
    view is GridView -> (0 until view.adapter.count).map { (view.adapter.getItem(it) as EditableSetting).value }
    // Walks every child depth-first, so a grid nested anywhere in the layout is found; values of
    // several grids are concatenated in layout order.
    view is ViewGroup -> (0 until view.childCount).flatMap { gridValues(view.getChildAt(it)) }
    else -> emptyList()
}

/** Each camera mode opened from MainActivity on the demo unit, as onboarding leaves it. */
@RunWith(RobolectricTestRunner::class)
class CameraModesTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents
    private val demo get() = graph.virtualUnleashed

    /**
     * Drains the main looper and sleeps between rounds so background work can post back: about 2 s
     * of looper time plus 0.6 s of wall time.
     */
    private fun idle() = repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(30) }

    /**
     * Opens screen [screen] from MainActivity with the demo unit active; the grid shows the unit's
     * values (shutter 1/50, aperture f/1.4, ISO 100) and a shutter speed picked on the picker
     * reaches the unit. Returns the screen's view model.
     */
    private fun open(screen: Int, fragment: Class<out Fragment>, model: Class<out androidx.lifecycle.ViewModel>): CameraSettingsViewModel {
        graph.managerInitializer.initialize()
        idle()
        // Clearing the unit list before activating the demo unit leaves the demo unit as the only
        // one the screens can see.
        graph.unleashedManager.getUnleasheds().clear()
        graph.unleashedManager.setActiveUnleashed(demo)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, screen)).setup().get()
        idle()
        val shown = main.supportFragmentManager.findFragmentById(R.id.activity_frame)!!
        assertEquals(fragment, shown.javaClass)
        val values = gridValues(shown.requireView())
        // containsAll ignores order and extra cells, and the failure message prints the whole
        // list.
        assertTrue(values.toString(), values.containsAll(listOf("1/50", "f/1.4", "100")))

        val vm = ViewModelProvider(shown)[model] as CameraSettingsViewModel
        // The picker call returns the value code it sends. After idling, that code is compared
        // with the current value of the unit's shutter container, which proves the write reached
        // the unit.
        assertEquals(108, vm.onPickerValueChanged(0, CameraSettingKey.ShutterSpeed, "1/60"))
        idle()
        assertEquals(108, (demo.getContainer(CameraSettingKey.ShutterSpeed) as CameraSettingContainer).currentValue.valueCode)
        return vm
    }

    @Test
    fun photoModeShowsTheUnitsValuesWritesAPickedSettingAndTriggers() {
        val vm = open(0, PhotoModeFragment::class.java,
            com.jallalio.unleashed.presentation.ui.fragments.main.photoMode.PhotoModeViewModel::class.java)
        // pressTrigger returns true only when the mode accepts the press.
        assertTrue(vm.mainHost.pressTrigger())
        idle()
        // the press went to the unit as a trigger command (7, then 3 while held)
        assertNotEquals(0, (demo.getContainer(CameraControlKey.Trigger) as AllowedValuesContainer).index)
        // Releasing ends the held press, so the trigger is not left down after the test.
        vm.mainHost.releaseTrigger()
    }

    @Test
    fun aSecondTapOnTheSelectedCellClearsTheSelection() {
        val vm = open(0, PhotoModeFragment::class.java,
            com.jallalio.unleashed.presentation.ui.fragments.main.photoMode.PhotoModeViewModel::class.java)
        // Takes the first editable cell; indexOfFirst gives -1 when there is none, and the indexed
        // reads below then throw.
        val cell = vm.settingsInfo.value!!.indexOfFirst { it.isAvailable && !it.isReadOnly }
        vm.onGridItemSelected(cell)
        idle()
        assertTrue(vm.settingsInfo.value!![cell].isSelected)
        // Selecting the already selected cell again toggles it off, leaving no cell selected.
        vm.onGridItemSelected(cell)
        idle()
        assertFalse(vm.settingsInfo.value!!.any { it.isSelected })
    }

    /** The demo unit has no video-capture, intervalometer or bracketing control: those triggers refuse. */
    @Test
    fun videoModeOnTheDemoUnitRefusesToRecord() = assertFalse(open(1, VideoModeFragment::class.java,
        com.jallalio.unleashed.presentation.ui.fragments.main.videoMode.VideoModeViewModel::class.java).mainHost.pressTrigger())

    @Test
    fun timelapseModeOnTheDemoUnitDoesNotStartATimer() = assertFalse(open(2, TimelapseModeFragment::class.java,
        com.jallalio.unleashed.presentation.ui.fragments.main.intervalometer.TimelapseModeViewModel::class.java).mainHost.pressTrigger())

    @Test
    fun autoRampingModeOnTheDemoUnitDoesNotStartARamp() = assertFalse(open(3, fragments.AutoRampingModeFragment::class.java,
        com.jallalio.unleashed.presentation.ui.fragments.main.autoramping.AutoRampingModeViewModel::class.java).mainHost.pressTrigger())

    @Test
    fun bracketingModeWarnsThatTheDemoUnitCannotBracket() {
        // open returns the base CameraSettingsViewModel, so the cast is needed to reach
        // warningFlow.
        val vm = open(29, bracketing.BracketingModeFragment::class.java,
            com.jallalio.unleashed.presentation.ui.fragments.main.bracketing.BracketingModeViewModel::class.java)
            as com.jallalio.unleashed.presentation.ui.fragments.main.bracketing.BracketingModeViewModel
        // The bracketing warning for the virtual unit is expected, and the trigger press must be
        // refused as well.
        assertEquals(app.getString(R.string.bracketing_stop_virtual_not_supported), vm.warningFlow.value)
        assertFalse(vm.mainHost.pressTrigger())
    }
}
