package app.manage

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.camera.settings.ApplicationComponents
import app.standin.StandInUnit
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import entity.Camera
import container.FeatureFlagsContainer
import app.gallery.BarcodeLogManager.LogStatus
import com.jallalio.unleashed.presentation.ui.fragments.main.barcodeManual.BarcodeManualViewModel
import app.ui.editunleashed.EditUnleashedFragment
import ui.settings.UnleashedSettingsFragment
import com.jallalio.unleashed.presentation.ui.fragments.manage.unleashedSettings.UnleashedSettingsViewModel
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A saved stand-in unit from the start (splash, then the main screen on a given screen). */
@RunWith(RobolectricTestRunner::class)
abstract class SavedUnitScreens(serial: Int = 4242, protocol: Pair<Int, Int> = 4 to 0) {

    /**
     * The application and its generated component are read again on each access, so they always
     * belong to the running test's application.
     */
    protected val app get() = RuntimeEnvironment.getApplication() as App
    protected val graph get() = app.generatedComponent() as ApplicationComponents
    protected val unit = StandInUnit(serial = serial, protocol = protocol)
    protected lateinit var main: MainActivity

    /**
     * Each round runs 200 ms of posted main-looper work, then sleeps 50 ms so work on other
     * threads can post back. Twenty rounds give about 4 s of looper time.
     */
    protected fun idle() = repeat(20) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }

    /**
     * The unit advertises and is saved before the splash starts, so the app finds it at launch.
     * The serial is saved as six digits, so 4242 becomes "004242". The screen number goes to the
     * splash as MainActivity's force-fragment extra. The loop then polls, for up to 60 idle
     * rounds, for the activity the splash starts, and that intent is built as main.
     */
    protected fun start(screen: Int) {
        unit.advertise()
        runBlocking { graph.unleashedLocalSource.save(Camera(unit.address, String.format("%06d", unit.serial), "Studio", enabled = true)) }
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(app, SplashScreenActivity::class.java)
            .putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, screen)).setup().get()
        var next: Intent? = null
        // Once next is set, the remaining rounds neither idle nor poll.
        repeat(60) { if (next == null) { idle(); next = shadowOf(splash).nextStartedActivity } }
        main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
    }

    /** Idles until [done], at most ten rounds (writes may queue behind the app's earlier ones). */
    protected fun idleUntil(done: () -> Boolean) = repeat(10) { if (!done()) idle() }

    /** Whether the unit took these bytes, idling until it does (the app's GATT queue runs one operation at a time). */
    protected fun unitTook(vararg bytes: Int): Boolean {
        // Each write's bytes become a List<Byte> so they compare by content, not by array
        // identity; unitTook(6, 1) is true once any write equals [6, 1].
        fun took() = bytes.map { it.toByte() } in unit.written.map { it.second.toList() }
        idleUntil { took() }
        return took()
    }

    /**
     * The fragment in the activity frame; !! fails the test if nothing is shown there.
     */
    protected val shown: Fragment get() = main.supportFragmentManager.findFragmentById(R.id.activity_frame)!!

    protected fun <T : android.view.View> view(id: Int): T = shown.requireView().findViewById(id)

    /**
     * Idles after the click so its effects on the unit and the screen have landed before the
     * caller asserts.
     */
    protected fun tap(view: android.view.View) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.performClick()
        idle()
    }

    /**
     * Asks the adapter for a new view with no view to reuse, so a click on it reaches the
     * listeners the adapter sets, whether or not that row is on screen.
     */
    protected fun row(list: ListView, position: Int) = list.adapter.getView(position, null, list)

    /** Every text under [view], in layout order. */
    protected fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

}

/** Screens 10 (manage units) and 17 (edit a unit). */
class UnitScreensTest : SavedUnitScreens() {
    @Test
    fun manageListsTheSavedUnitConnectsAFoundOneAndItsSwitchDisconnects() {
        start(10)
        val mine = view<ListView>(R.id.mainList)
        // The name is trimmed and matched at its end, so any text before the saved name "Studio"
        // does not matter.
        assertTrue(row(mine, 0).findViewById<TextView>(R.id.camera_name_tv).text.trim().endsWith("Studio"))
        assertTrue(unit.isConnected)

        val other = StandInUnit(address = "AA:BB:CC:DD:EE:03", serial = 4343)
        other.advertise()
        idle()
        val found = view<ListView>(R.id.headerList)
        // Only the newly advertised unit counts here; the saved, connected unit is not in the
        // found list.
        assertEquals(1, found.adapter.count)
        row(found, 0).performClick()
        idle()
        assertTrue(other.isConnected)
        // The manager now holds the saved unit and the one just connected.
        assertEquals(2, graph.unleashedManager.getUnleasheds().size)

        tap(row(mine, 0).findViewById(R.id.switch1))
        assertTrue(!unit.isConnected)
    }

    @Test
    fun aFoundUnitIsStoredUnderItsName() {
        start(10)
        val other = StandInUnit(address = "AA:BB:CC:DD:EE:03", name = "Kitchen", serial = 4343)
        other.advertise()
        idle()
        row(view(R.id.headerList), 0).performClick()
        // Reads the database again on each call, so the poll sees the name once the write lands;
        // it must be the advertised name "Kitchen".
        fun stored() = runBlocking { graph.unleashedLocalSource.loadAllUnleasheds() }.firstOrNull { it.address == other.address }?.name
        idleUntil { stored() == "Kitchen" }
        assertEquals("Kitchen", stored())
    }

    @Test
    fun editShowsTheUnitAndDeletesIt() {
        start(10)
        // The row's manage area opens the edit screen; its cancel button then removes the unit
        // from the connection, the manager and the database.
        row(view(R.id.mainList), 0).findViewById<android.view.View>(R.id.manage_camera_row).performClick()
        idle()
        assertEquals(EditUnleashedFragment::class.java, shown.javaClass)
        assertEquals("Connected", view<TextView>(R.id.itemTitleText).text.toString())

        view<android.view.View>(R.id.promptCancelButton).performClick()
        idle()
        assertTrue(!unit.isConnected)
        assertTrue(graph.unleashedManager.getUnleasheds().isEmpty())
        assertTrue(runBlocking { graph.unleashedLocalSource.loadAllUnleasheds() }.isEmpty())
    }

}

/** A unit on BLE protocol 3 reports no feature flags, so the app feeds in the default set. */
class OldProtocolUnitTest : SavedUnitScreens(protocol = 3 to 0) {
    @Test
    fun protocol3UnitGetsTheDefaultFeatureFlags() {
        start(10)
        // single() also fails unless the manager holds exactly one unit.
        val flags = graph.unleashedManager.getUnleasheds().single().getContainer(FeatureFlagsContainer.containerType)
        assertEquals(listOf(1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0), (flags as FeatureFlagsContainer).flags)
    }
}

/** Screen 25 (unit settings), reached from 10 and 17. */
class UnitSettingsTest : SavedUnitScreens() {
    /** From manage units (10): the unit's row, then the prompt's settings button. */
    private fun openSettings(): UnleashedSettingsViewModel {
        // The row opens a prompt, and its confirm button opens the unit settings. The view model
        // is returned so tests can click settings through it directly.
        start(10)
        row(view(R.id.mainList), 0).findViewById<android.view.View>(R.id.manage_camera_row).performClick()
        idle()
        view<android.view.View>(R.id.promptConfirmButton).performClick()
        idle()
        return (shown as UnleashedSettingsFragment).viewModel
    }

    @Test
    fun theGpsAccuracyRowOpensItsValuesAndAChosenOneIsReadBack() {
        // A var, because going back and returning gives a new settings fragment, whose view model
        // is read again.
        var model = openSettings()
        fun values(): ListView {
            // Clicks the setting, then returns the only child fragment's view as the value list;
            // single() fails if there is more than one child.
            model.onSettingClicked(model.settingsData.value!!.single { it.identifier == "GpsAccuracyThreshold" })
            idle()
            return shown.childFragmentManager.fragments.single().requireView() as ListView
        }
        var list = values()
        // The asterisk marks the current value: 1000 before the choice, then "50*" after index 1
        // is chosen and the list is reopened.
        assertEquals(listOf("10", "50", "100", "500", "1000*", "5000"), (0 until list.count).map { list.getItemAtPosition(it) })
        list.performItemClick(row(list, 1), 1, 1)
        idle()

        // Back leaves the value list for the settings screen.
        main.onBackPressed()
        idle()
        model = (shown as UnleashedSettingsFragment).viewModel
        list = values()
        assertEquals("50*", list.getItemAtPosition(1))
        assertEquals(50, graph.appSettingsManager.getGpsAccuracyThreshold())
    }

    @Test
    fun unitSettingsResetRebootAndExportAndDeleteTheBarcodeLog() {
        val model = openSettings()
        val reboot = model.settingsData.value!!.single { it.identifier == "Reboot" }
        fun click(id: String, confirm: Boolean = true) {
            // Reuses the Reboot entry with another identifier, so the other settings are reached
            // without looking up their entries. confirm presses the latest dialog's positive
            // button (button1).
            model.onSettingClicked(reboot.copy(identifier = id))
            idle()
            if (confirm) ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1).performClick()
            idle()
        }
        // With the writes cleared, the last three writes are the three clicks' commands, in click
        // order; Reboot shows no dialog, the two resets are confirmed.
        unit.written.clear()
        click("Reboot", confirm = false)
        click("Factory Reset")
        click("Reset to Defaults")
        assertEquals(listOf(listOf<Byte>(6, 1), listOf<Byte>(2, 1), listOf<Byte>(4, 1)), unit.written.map { it.second.toList() }.takeLast(3))

        // The barcode log (the entagged flavour lists these two) goes to the file the picker gives, then is deleted.
        val stand = graph.unleashedManager.getUnleasheds().single()
        // One log entry for the unit gives the export something to write.
        graph.barcodeLogManager.logEntry(stand, "ABC-1", BarcodeManualViewModel::class.java, LogStatus.SuccessStatus(false))
        click("BarcodeLogsExport", confirm = false)
        val out = java.io.File(app.cacheDir, "export.csv")
        // The export starts an activity for a result. Answering RESULT_OK with a file URI in the
        // cache makes the app write the log to that file.
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(out)))
        idle()
        assertTrue(out.readText().contains("ABC-1"))
        // The log file is taken before deleting, so the test can check afterwards that it is gone.
        val log = graph.barcodeLogManager.getLogFile(stand)
        click("BarocdeLogsDelete")
        assertTrue(!log.exists())
    }
}
