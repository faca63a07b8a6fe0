package photomode

import androidx.lifecycle.ViewModelProvider
import app.manage.SavedUnitScreens
import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraControlKey
import app.settings2.ResourceKey.CameraSettingKey
import com.jallalio.unleashed.presentation.ui.fragments.main.autoramping.AutoRampingModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.bracketing.BracketingModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.intervalometer.TimelapseModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.photoMode.PhotoModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.videoMode.VideoModeViewModel
import app.camera.settings.EpochTimestamp
import app.ui.compose.ControlMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import app.camera.model.TimelapseSetting.SettingType
import android.view.View
import picker.CameraSettingsViewModel
import presentation.interval.BaseTimelapseSettingsFragment

/** The camera modes on the stand-in unit from the app's start. */
class StandInModesTest : SavedUnitScreens() {

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    private fun send(vararg values: Pair<ResourceKey, ByteArray>) { values.forEach { unit.notify(it.first, it.second) }; idle() }

    /** Whether the unit took these bytes: idles till it does (the start's reads may hold the queue), then forgets its writes. */
    private fun took(vararg bytes: Int): Boolean = unitTook(*bytes).also { unit.written.clear() }

    /**
     * Opens [screen] from the start; the unit sends shutter 1/60 and its trigger and mode controls
     * ([id, 0xC0 readable+writeable, off, 0]); the grid shows 1/60 and a picked 1/50 is written.
     */
    private fun <T : CameraSettingsViewModel> open(screen: Int, model: Class<T>, vararg control: Pair<CameraControlKey, Int>): T {
        start(screen)
        send(CameraSettingKey.ShutterSpeed to bytes(1, 0xC0, 108, 108, 2, 105, 108), *(listOf(CameraControlKey.Trigger to 0x81) + control)
            .map { (key, id) -> key to bytes(id, 0xC0, 0, 0) }.toTypedArray())
        assertTrue(gridValues(shown.requireView()).contains("1/60"))
        val vm = ViewModelProvider(shown)[model]
        unit.written.clear()
        assertEquals(105, vm.onPickerValueChanged(0, CameraSettingKey.ShutterSpeed, "1/50"))
        assertTrue(took(1, 105))
        return vm
    }

    /** The texts of a mode setting's row (its name and value) on the shown interval screen. */
    private fun row(type: SettingType): List<String> {
        return texts((shown as BaseTimelapseSettingsFragment<*, *>).getSettingView(type) as View).filter { it.isNotEmpty() }
    }

    @Test
    fun photoModeTriggers() {
        val host = open(0, PhotoModeViewModel::class.java).mainHost
        assertTrue(host.pressTrigger())
        assertTrue(took(0x81, 7))
    }

    @Test
    fun videoModeStartsAndStopsRecording() {
        val host = open(1, VideoModeViewModel::class.java, CameraControlKey.VideoCapture to 0x82).mainHost
        assertTrue(host.pressTrigger())
        assertTrue(took(0x82, 1))
        send(CameraControlKey.VideoCapture to bytes(0x82, 0xC0, 1, 0))
        assertTrue(host.pressTrigger())
        assertTrue(took(0x82, 0))
    }

    @Test
    fun timelapseRunsAndCountsItsShots() {
        val vm = open(2, TimelapseModeViewModel::class.java, CameraControlKey.Intervalometer to 0x88)
        assertTrue(vm.mainHost.pressTrigger())
        assertTrue(took(0x88, 1))
        // the unit runs 10 shots every 10 s (RampStatus settings); 9 are left, the first taken now
        send(CameraControlKey.Intervalometer to bytes(0x88, 0xC0, 1, 0), ResourceKey.RampStatusKey.Settings to bytes(1, 0, 0, 0, 10, 0, 0, 0x27, 0x10, 0, 0, 0, 0),
            ResourceKey.RampStatusKey.Status to bytes(2, 0, 0, 0, 9) + EpochTimestamp().toBytes())
        // the trigger shows the running timer
        assertEquals(ControlMode.SQUARE, vm.mainHost.triggerStateFlow.value.innerTriggerState)
        assertEquals("9", vm.remainingShots.value)
    }

    private val rows = listOf(listOf("Interval", "30s"), listOf("Runtime", "8:25h"), listOf("Shots", "1010"))

    private fun modeRows() = listOf(SettingType.INTERVAL, SettingType.TIME, SettingType.SHOTS).map { row(it) }

    @Test
    fun timelapseListsItsSettingsAndKeepsAPickedInterval() {
        val vm = open(2, TimelapseModeViewModel::class.java, CameraControlKey.Intervalometer to 0x88)
        assertEquals(rows, modeRows())
        vm.selectSetting(SettingType.INTERVAL)
        assertEquals(12, vm.onPickerValueChanged(2, ResourceKey.RampStatusKey.Settings, "02"))
        // 1010 shots every 2:30 min (150000 ms), no hold, reach the unit's intervalometer settings
        assertTrue(took(1, 0, 0, 3, 0xF2, 0, 2, 0x49, 0xF0, 0, 0, 0, 0))
        start(2) // left and opened again
        assertEquals(listOf("Interval", "2:30m"), row(SettingType.INTERVAL))
    }

    @Test
    fun autoRampingListsItsSettingsAndStartsARamp() {
        val vm = open(3, AutoRampingModeViewModel::class.java, CameraControlKey.Intervalometer to 0x88)
        assertEquals(rows, modeRows())
        assertTrue(vm.mainHost.pressTrigger())
        assertTrue(took(0x88, 1))
    }

    @Test
    fun bracketingRunsAndCountsItsShots() {
        val vm = open(29, BracketingModeViewModel::class.java, CameraControlKey.Bracketing to 0x8a)
        vm.startCameraAction()
        assertTrue(took(0x8a, 1))
        send(CameraSettingKey.BracketingShots to bytes(53, 0xC0, 5, 5, 1, 5), CameraControlKey.Bracketing to bytes(0x8a, 0xC0, 0x11, 0), ResourceKey.CameraStatusKey.BracketingStatus to bytes(7, 2))
        // 5 shots set, 2 left: the third is being taken
        assertEquals(3, vm.remainingShotsFlow.value)
    }
}
