package app.barcode

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.camera.settings.ApplicationComponents
import app.camera3.BarcodeDataContainer
import app.settings2.ResourceKey.DataKey
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.OnBoardingActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J21: the manual barcode screen (24) from onboarding's demo unit. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScreensTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val unit get() = (app.generatedComponent() as ApplicationComponents).virtualUnleashed
    private val sent get() = (unit.getContainer(DataKey.Data) as? BarcodeDataContainer)?.barcode

    private fun idle(steps: Int = 20) = repeat(steps) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20) }

    private lateinit var main: ActivityController<MainActivity>

    /** "Try without a unit", then the main screen forced to [screen]. */
    private fun open(screen: Int): Fragment {
        (app.generatedComponent() as ApplicationComponents).managerInitializer.initialize()
        idle()
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        idle()
        onboarding.findViewById<Button>(R.id.test_without_unleashed).performClick()
        idle()
        val intent = shadowOf(onboarding).nextStartedActivity.putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, screen)
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return main.get().supportFragmentManager.findFragmentById(R.id.activity_frame)!!
    }

    @Test
    fun aTypedBarcodeIsSentAndAnEmptyOneRefused() {
        val manual = open(24).requireView()
        val input = manual.findViewById<EditText>(R.id.manual_barcode_input)
        val before = sent
        manual.findViewById<View>(R.id.manual_barcode_send).performClick()
        idle(5)
        assertEquals(before, sent)
        input.setText("A-100")
        manual.findViewById<View>(R.id.manual_barcode_send).performClick()
        idle(5)
        assertEquals("A-100", sent)
    }
}
