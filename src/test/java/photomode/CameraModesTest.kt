package photomode

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.camera3.CameraSettingContainer
import app.timelapse.TimelapseModeFragment
import app.videomode.VideoModeFragment
import app.settings2.ResourceKey.CameraSettingKey
import app.camera.settings.ApplicationComponents
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import picker.CameraSettingsViewModel
import java.util.concurrent.TimeUnit

/** J8–J12: each camera mode opened from MainActivity on the demo unit, as onboarding leaves it. */
@RunWith(RobolectricTestRunner::class)
class CameraModesTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents
    private val demo get() = graph.virtualUnleashed

    private fun idle() = repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(30) }

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /** Screen [screen] with the demo unit active: shows ISO 100 from the table, writes a picked shutter, triggers. */
    private fun runMode(screen: Int, fragment: Class<out Fragment>, model: Class<out androidx.lifecycle.ViewModel>) {
        graph.managerInitializer.initialize()
        idle()
        graph.unleashedManager.getUnleasheds().clear()
        graph.unleashedManager.setActiveUnleashed(demo)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, screen)).setup().get()
        idle()
        val shown = main.supportFragmentManager.findFragmentById(R.id.activity_frame)!!
        assertEquals(fragment, shown.javaClass)
        assertTrue(texts(shown.requireView()).toString(), "100" in texts(shown.requireView()))

        val vm = ViewModelProvider(shown)[model] as CameraSettingsViewModel
        assertEquals(108, vm.onPickerValueChanged(0, CameraSettingKey.ShutterSpeed, "1/60"))
        idle()
        assertEquals(108, (demo.getContainer(CameraSettingKey.ShutterSpeed) as CameraSettingContainer).currentValue.valueCode)

        assertTrue(vm.mainHost.pressTrigger())
        idle()
        vm.mainHost.releaseTrigger()
    }

    @Test
    fun photoMode() = runMode(0, PhotoModeFragment::class.java,
        com.jallalio.unleashed.presentation.ui.fragments.main.photoMode.PhotoModeViewModel::class.java)

    @Test
    fun videoMode() = runMode(1, VideoModeFragment::class.java,
        com.jallalio.unleashed.presentation.ui.fragments.main.videoMode.VideoModeViewModel::class.java)

    @Test
    fun timelapseMode() = runMode(2, TimelapseModeFragment::class.java,
        com.jallalio.unleashed.presentation.ui.fragments.main.intervalometer.TimelapseModeViewModel::class.java)

    @Test
    fun autoRampingMode() = runMode(3, fragments.AutoRampingModeFragment::class.java,
        com.jallalio.unleashed.presentation.ui.fragments.main.autoramping.AutoRampingModeViewModel::class.java)

    @Test
    fun bracketingMode() = runMode(29, bracketing.BracketingModeFragment::class.java,
        com.jallalio.unleashed.presentation.ui.fragments.main.bracketing.BracketingModeViewModel::class.java)
}
