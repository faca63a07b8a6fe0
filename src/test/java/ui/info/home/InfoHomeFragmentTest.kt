/*
 * Opens the Info screen of MainActivity after manager start-up and exercises it. Sending logs with
 * a message writes a zip archive and a text explanation under storage/androidLogs/SharedLogs,
 * inside a temporary folder named by the system property firebase.stub.dir. The tests read those
 * files back, check the session id the footer copies, and click each info row to see which
 * fragment replaces the activity frame. The folder and the property are created before each test
 * and removed after it.
 */
package ui.info.home

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import app.camera.settings.ApplicationComponents
import app.privacy.DataPrivacyFragment
import app.terms.TermsAndConditionsFragment
import app.ui.about.AboutFragment
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.google.android.material.textfield.TextInputLayout
import help.HelpFragment
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The Info screen (9) from the main activity: logs and an explanation go to Firebase Storage. */
@RunWith(RobolectricTestRunner::class)
class InfoHomeFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents
    private lateinit var bucket: File
    private lateinit var main: MainActivity

    /**
     * The property is set before any activity starts, so the upload writes into this test's own
     * folder.
     */
    @Before fun bucket() { bucket = Files.createTempDirectory("firebase").toFile(); System.setProperty("firebase.stub.dir", bucket.path) }
    @After fun clear() { System.clearProperty("firebase.stub.dir"); bucket.deleteRecursively() }

    private fun idle() = repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }

    private fun infoScreen(): View {
        graph.managerInitializer.initialize(); idle()
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, 9)
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get(); idle()
        // The activity frame holds the info fragment's views, so the later lookups by id search
        // that screen.
        return main.findViewById(R.id.activity_frame)
    }

    private fun sendLogsThenExplain(screen: View, message: String): List<File> {
        // Tapping the detail row brings up the explanation input; the action button then sends the
        // logs together with the text.
        screen.findViewById<View>(R.id.detail_text).performClick(); idle()
        screen.findViewById<TextInputLayout>(R.id.input_layout).editText!!.setText(message)
        screen.findViewById<View>(R.id.action_button).performClick(); idle()
        // Sorting by extension puts the txt file before the zip, matching the (explanation,
        // archive) order callers destructure; if the folder was never created, listFiles returns
        // null and the !! throws.
        return File(bucket, "storage/androidLogs/SharedLogs").listFiles()!!.sortedBy { it.extension }
    }

    @Test
    fun sentLogsAndTheirExplanationLandInSharedLogs() {
        val screen = infoScreen()
        val (explanation, archive) = sendLogsThenExplain(screen, "It froze")

        // Runs the system unzip tool to print output.txt from the password-protected archive to
        // stdout, so the test needs unzip on the path.
        val log = ProcessBuilder("unzip", "-P", "<ZIP_PASSWORD>", "-p", archive.path, "output.txt").start().inputStream.reader().readText()
        assertTrue(log.contains("deviceInfo"))
        // The explanation and the archive share a base name, which pairs them in the folder.
        assertEquals(archive.nameWithoutExtension, explanation.nameWithoutExtension)
        // The explanation is the message, a newline, then a sessionID line that ends in a newline.
        assertEquals("It froze\nsessionID: ${app.sessionID}\n", explanation.readText())
        screen.findViewById<View>(R.id.footer_text).performClick()
        // Clicking the footer puts the session id on the clipboard as the first item of the
        // primary clip.
        assertEquals(app.sessionID, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun eachRowOpensItsScreen() {
        infoScreen()
        // Clicks each row and records the shown fragment class, then pops the back stack so the
        // next row is clicked on the Info screen again.
        val opened = listOf(R.id.title_text, R.id.heading_text, R.id.note_text, R.id.subtitle_text).map { row ->
            main.findViewById<View>(row).performClick(); idle()
            val shown = main.supportFragmentManager.findFragmentById(R.id.activity_frame)!!.javaClass
            main.supportFragmentManager.popBackStackImmediate(); idle()
            shown
        }
        assertEquals(listOf(AboutFragment::class.java, HelpFragment::class.java, TermsAndConditionsFragment::class.java, DataPrivacyFragment::class.java), opened)
    }

    @Test
    fun anEmptyExplanationStillSendsTheSessionId() {
        val (explanation, _) = sendLogsThenExplain(infoScreen(), "")
        // With an empty message, the text starts with the newline and still carries the session id
        // line.
        assertEquals("\nsessionID: ${app.sessionID}\n", explanation.readText())
    }
}
