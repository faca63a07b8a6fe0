/*
 * Runs AddUnleashedActivity inside the real App and reads results from its generated component.
 * The test taps confirm to start searching, has two StandInUnits advertise, and expects both to be
 * listed. Tapping each row must connect that unit, add it to unleashedManager and store it in
 * unleashedLocalSource. The done button then starts MainActivity, and the not-showing link puts
 * CheckListFragment in the fragment container. Between steps, idle advances the main looper and
 * sleeps, so work finishing on other threads can post back.
 */
package com.jallalio.unleashed.presentation.ui.activities

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import app.camera.settings.ApplicationComponents
import app.standin.StandInUnit
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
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
import java.util.concurrent.TimeUnit

/** Adding units, from AddUnleashedActivity with the real App, against two stand-in units. */
@RunWith(RobolectricTestRunner::class)
class AddUnleashedActivityTest {

    /**
     * Both getters read the application each time, so graph is always the component of this same
     * App.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents

    /**
     * 20 rounds of 200 ms main-looper time and 50 ms real sleep give about 4 s of looper time and
     * 1 s of wall time.
     */
    private fun idle() = repeat(20) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }

    @Test
    fun theSearchListsFoundUnitsAndATapConnectsAndStoresEach() {
        val first = StandInUnit(serial = 4242)
        // The first unit keeps StandInUnit's default address and the second gets its own, so the
        // list shows two entries.
        val second = StandInUnit(address = "AA:BB:CC:DD:EE:03", serial = 4343)
        val activity = Robolectric.buildActivity(AddUnleashedActivity::class.java, Intent(app, AddUnleashedActivity::class.java)).setup().get()
        idle()
        // Both units advertise only after this click, so they are found by a search that is
        // already running.
        activity.findViewById<TextView>(R.id.confirmButton).performClick()
        first.advertise()
        second.advertise()
        idle()

        val list = activity.findViewById<ListView>(R.id.deviceListView)
        assertEquals(2, list.adapter.count)
        // Rows 0 and 1 are clicked through views taken from the adapter, with id 0 for each.
        repeat(2) { list.performItemClick(list.adapter.getView(it, null, list), it, 0) }
        idle()

        assertTrue(first.isConnected && second.isConnected)
        // Serials 4242 and 4343 read back zero-padded to six digits, as "004242" and "004343".
        assertEquals(setOf("004242", "004343"), graph.unleashedManager.getUnleasheds().map { it.getSerialNumber() }.toSet())
        // runBlocking waits for the suspending load, and a size of 2 means each tapped unit was
        // stored.
        assertEquals(2, runBlocking { graph.unleashedLocalSource.loadAllUnleasheds() }.size)
        activity.findViewById<TextView>(R.id.doneSearchingButton).performClick()
        // The started activity is read from the shadow's queue of intents the activity sent.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The "unit not showing up" link opens the troubleshooting checklist.
        ShadowLooper.idleMainLooper() // the buttons take one click a frame
        activity.findViewById<android.view.View>(R.id.notShowingText).performClick()
        idle()
        // The check is on the fragment now in fragment_container after the link's transaction has
        // run.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is
            com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.CheckListFragment)
    }
}
