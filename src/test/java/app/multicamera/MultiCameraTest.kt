package app.multicamera

import app.manage.SavedUnitScreens
import app.settings2.ResourceKey.CameraControlKey
import app.standin.StandInUnit
import app.ui.multicamera.MultipleCameraBaseFragment
import entity.Camera
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Screens 5, 6, 7, 8 and 31 with two enabled stand-in units, from the start. */
class MultiCameraTest : SavedUnitScreens() {
    private val other = StandInUnit(address = "AA:BB:CC:DD:EE:03", serial = 4343)

    /** Opens the screen with both units saved and enabled: a row per unit, both connected. */
    private fun rows(screen: Int) {
        other.advertise()
        runBlocking { graph.unleashedLocalSource.save(Camera(other.address, "004343", "Second", enabled = true)) }
        start(screen)
        val rows = (shown as MultipleCameraBaseFragment<*, *>).viewModel.getCameraList().value
        assertEquals(listOf(unit.address, other.address), rows.map { it.unleashed.address2 })
        assertTrue(unit.isConnected && other.isConnected)
    }

    /**
     * On [screen], both units sending their trigger and [control] ([id, 0xC0 readable+writeable,
     * off, 0]): the first row's trigger reaches the first unit only, the shared one both.
     */
    private fun triggers(screen: Int, control: CameraControlKey, id: Int) {
        rows(screen)
        for (u in listOf(unit, other)) for ((key, i) in listOf(CameraControlKey.Trigger to 0x81, control to id)) u.notify(key, byteArrayOf(i.toByte(), 0xC0.toByte(), 0, 0))
        idle()
        val vm = (shown as MultipleCameraBaseFragment<*, *>).viewModel
        fun took(u: StandInUnit) = u.written.map { it.second[0] }.contains(id.toByte()).also { u.written.clear() }
        unit.written.clear(); other.written.clear()
        // the row's trigger as its button calls it: pressed, released
        vm.startCamera(vm.getCameraList().value[0]); vm.stopCamera(vm.getCameraList().value[0])
        repeat(2) { idle() }
        assertEquals(listOf(true, false), listOf(took(unit), took(other)))
        vm.controller.pressAll(); vm.controller.releaseAll()
        repeat(2) { idle() }
        assertEquals(listOf(true, true), listOf(took(unit), took(other)))
    }

    @Test fun photo() = triggers(5, CameraControlKey.Trigger, 0x81)
    @Test fun video() = triggers(6, CameraControlKey.VideoCapture, 0x82)
    @Test fun timelapse() = triggers(7, CameraControlKey.Intervalometer, 0x88)
    @Test fun autoRamping() = triggers(8, CameraControlKey.Intervalometer, 0x88)
    @Test fun bracketing() = triggers(31, CameraControlKey.Bracketing, 0x8a)
}
