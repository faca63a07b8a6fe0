package app.settings3

import android.content.Intent
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import app.camera.settings.ApplicationComponents
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** App settings (23) from the main activity send the logs, then the explanation typed in the field shown. */
@RunWith(RobolectricTestRunner::class)
class AppSettingsFragmentTest {
    @Test
    fun sendingLogsUploadsThemAndThenTheExplanation() {
        val app = RuntimeEnvironment.getApplication() as App
        val bucket = Files.createTempDirectory("firebase").toFile()
        // Set before the app starts, so both uploads land under bucket, where the test reads them.
        System.setProperty("firebase.stub.dir", bucket.path)
        fun idle() = repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }
        (app.generatedComponent() as ApplicationComponents).managerInitializer.initialize(); idle()
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, 23)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get(); idle()

        main.findViewById<View>(R.id.submit_error).performClick(); idle()

        // single() fails unless the folder holds exactly one file, so the logs arrive as one zip.
        assertTrue(File(bucket, "storage/androidLogs/SharedLogs").listFiles()!!.single().name.endsWith(".zip"))
        assertTrue(main.findViewById<View>(R.id.input_container).isShown)

        main.findViewById<TextInputLayout>(R.id.input_container).editText!!.setText("It froze")
        main.findViewById<View>(R.id.submit_button).performClick(); idle()
        // Selects the txt file only, because the zip from the first upload is still in the folder.
        assertEquals("It froze", File(bucket, "storage/androidLogs/SharedLogs").listFiles()!!.single { it.extension == "txt" }.readText())
        System.clearProperty("firebase.stub.dir")
    }
}
