/*
 * Each test reads the App that Robolectric created and its dependency graph, cast to
 * ApplicationComponents. open builds an activity with setup and then advances the main looper
 * clock while also sleeping, so background work can post its results. next pops the next started
 * activity and gives its class name. The tests cover App's logging tree and crash handler, the
 * splash screen's route with and without a saved unit, the onboarding buttons, and MainActivity's
 * screens chosen by an extra, by a local broadcast, and by back navigation.
 */
package com.jallalio.unleashed.start

import android.app.Activity
import android.content.Intent
import android.widget.Button
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.camera.settings.ApplicationComponents
import app.terms.TermsAndConditionsFragment
import app.ui.about.AboutFragment
import app.camera.settings.CrashLogHandler
import app.logging.DedupingTree
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.AddUnleashedActivity
import com.jallalio.unleashed.presentation.ui.activities.OnBoardingActivity
import com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import entity.Camera
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import timber.log.Timber
import java.util.concurrent.TimeUnit

/** The app as it starts, from App and the launcher SplashScreenActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * This is a getter, so every access reads the application Robolectric holds for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T {
        // setup takes the activity through create, start, resume and visible.
        val activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()
        // 20 rounds of 200 ms make 4 s of looper time, and 50 ms sleeps make 1 s of real time for
        // coroutines on other threads to post back.
        repeat(20) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        return activity
    }

    /**
     * Each call takes the intent off the shadow's queue, so a second call sees only later starts,
     * and it gives null when nothing was started.
     */
    private fun next(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun appOnCreatePlantsItsTreesAndInstallsItsCrashHandler() {
        // App.onCreate has already run when the test starts, so the tree and the handler must be
        // in place by then.
        assertTrue(Timber.forest().any { it is DedupingTree })
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashLogHandler)
    }

    @Test
    fun splashOpensOnboardingOnAFreshInstall() {
        assertEquals(OnBoardingActivity::class.java.name, next(open(SplashScreenActivity::class.java)))
    }

    @Test
    fun splashRebuildsASavedUnitAndOpensTheMainScreen() {
        // Saving this Camera before the splash opens is the only difference from the fresh-install
        // test, and it turns the route to MainActivity and rebuilds a unit with that address.
        runBlocking { graph.unleashedLocalSource.save(Camera("AA:BB:CC:DD:EE:01", "U1", "Studio", enabled = true)) }

        val splash = open(SplashScreenActivity::class.java)

        assertEquals(MainActivity::class.java.name, next(splash))
        assertEquals(listOf("AA:BB:CC:DD:EE:01"), graph.unleashedManager.getUnleasheds().map { it.getAddress() })
    }

    @Test
    fun onboardingAddsAUnitOrOpensTheMainScreenWithTheDemoUnit() {
        val onboarding = open(OnBoardingActivity::class.java)
        onboarding.findViewById<Button>(R.id.add_unleashed).performClick()
        assertEquals(AddUnleashedActivity::class.java.name, next(onboarding))
        ShadowLooper.idleMainLooper() // the buttons take one click a frame

        onboarding.findViewById<Button>(R.id.test_without_unleashed).performClick()
        assertEquals(MainActivity::class.java.name, next(onboarding))
        // The demo button leaves a VirtualCameraController as the enabled unit the manager
        // selects.
        assertTrue(graph.unleashedManager.selectEnabledUnleashed() is app.unleashed.VirtualCameraController)
    }

    private fun shownScreen(main: FragmentActivity) =
        main.supportFragmentManager.findFragmentById(R.id.activity_frame)?.javaClass?.name

    private fun openMain(intent: Intent = Intent()): MainActivity {
        // The managers are initialized and given 20 × 100 ms of looper time before MainActivity is
        // built, so the activity finds them ready.
        graph.managerInitializer.initialize()
        repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }
        return open(MainActivity::class.java, intent)
    }

    @Test
    fun mainScreenShowsPhotoModeUnderItsDrawer() {
        val main = openMain()
        assertTrue(main.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) is DrawerLayout)
        assertEquals(photomode.PhotoModeFragment::class.java.name, shownScreen(main))
    }

    @Test
    fun aForcedScreenIsShownAndAScreenOpenedByBroadcastGoesOnTheBackStack() {
        // With EXTRAS_FORCE_FRAGMENT set to 12, the activity opens straight onto AboutFragment.
        val main = openMain(Intent().putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, 12))
        assertEquals(AboutFragment::class.java.name, shownScreen(main))

        // sendBroadcastSync delivers on this thread to the receiver registered for this action.
        // The value 15 then leads to TermsAndConditionsFragment once the looper runs.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(
            Intent("com.jallalio.unleashed.presentation.ui.activities.main.MainActivity.launchFragment")
                .putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, 15)
        )
        repeat(5) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertEquals(TermsAndConditionsFragment::class.java.name, shownScreen(main))

        // Back shows AboutFragment again, which proves the screen opened by the broadcast was
        // added to the back stack and not swapped in.
        main.onBackPressedDispatcher.onBackPressed()
        repeat(5) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertEquals(AboutFragment::class.java.name, shownScreen(main))
    }
}
