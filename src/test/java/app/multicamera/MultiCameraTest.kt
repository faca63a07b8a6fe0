package app.multicamera

import app.manage.SavedUnitScreens
import app.standin.StandInUnit
import app.ui.multicamera.MultipleCameraBaseFragment
import entity.Camera
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J13: screens 5, 6, 7, 8 and 31 with two enabled stand-in units, from the start. */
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

    @Test fun photo() = rows(5)
    @Test fun video() = rows(6)
    @Test fun timelapse() = rows(7)
    @Test fun autoRamping() = rows(8)
    @Test fun bracketing() = rows(31)
}
