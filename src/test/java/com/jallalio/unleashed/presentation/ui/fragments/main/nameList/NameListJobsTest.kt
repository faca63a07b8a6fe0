package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.camera.settings.ApplicationComponents
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import entity.Camera
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J16: the name list from the start, locked as the licence server unlocks nothing. */
@RunWith(RobolectricTestRunner::class)
class NameListJobsTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents

    private fun idle() = repeat(20) { ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS); Thread.sleep(50) }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get().also { idle() }

    /** From the start: a saved unit, the splash, then the main screen forced to the name list (27). */
    private fun openNameList(): MainActivity {
        runBlocking { graph.unleashedLocalSource.save(Camera("AA:BB:CC:DD:EE:01", "U1", "Studio", enabled = true)) }
        val splash = open(SplashScreenActivity::class.java, Intent().putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, 27))
        return open(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theNameListStartsLockedAsTheLicenceServerUnlocksNothing() {
        val main = openNameList()
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.name_list_search_unavailable)))
    }
}
