/*
 * Starts MainActivity under Robolectric with a forced screen number and checks what that screen
 * shows: the help screen's WebView must have loaded the expected support page, and the privacy
 * screen must be the fragment in the activity frame. Each test first runs the manager initializer
 * and drains the main looper, so the activity is built only after the start-up work queued on the
 * looper has run.
 */
package help

import android.content.Intent
import android.webkit.WebView
import app.camera.settings.ApplicationComponents
import app.privacy.DataPrivacyFragment
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Help (13) shows the flavour's help page; Privacy (16) opens from the main activity too. */
@RunWith(RobolectricTestRunner::class)
class HelpFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun open(screen: Int): MainActivity {
        (app.generatedComponent() as ApplicationComponents).managerInitializer.initialize()
        // Idles the paused main looper in 100 ms steps twenty times, sleeping between steps so
        // work posted from other threads can land before the activity starts.
        repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, screen)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            .also { repeat(10) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) } }
    }

    @Test
    fun helpShowsTheUnleashedPage() {
        val web = open(13).findViewById<WebView>(R.id.web_view)
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so the check needs
        // no network and no page is fetched.
        assertEquals("https://www.vendor.example/support/unleashed/", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun privacyOpens() {
        val shown = open(16).supportFragmentManager.findFragmentById(R.id.activity_frame)
        assertEquals(DataPrivacyFragment::class.java, shown!!.javaClass)
    }
}
