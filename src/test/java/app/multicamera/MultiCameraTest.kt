package app.multicamera

import android.view.MotionEvent
import android.view.View
import app.manage.SavedUnitScreens
import app.settings2.ResourceKey.CameraControlKey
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

    /** Opens the screen with both units saved and enabled; returns its fragment. */
    private fun open(screen: Int): MultipleCameraBaseFragment<*, *> {
        // both units' trigger control: readable and writable, idle
        listOf(unit, other).forEach { it.set(CameraControlKey.Trigger, byteArrayOf(0xC0.toByte(), 0, 0)) }
        other.advertise()
        runBlocking { graph.unleashedLocalSource.save(Camera(other.address, "004343", "Second", enabled = true)) }
        start(screen)
        return shown as MultipleCameraBaseFragment<*, *>
    }

    /** A row's trigger reaches its unit only; the shared trigger (when shown) reaches both. */
    private fun triggers(screen: Int) {
        val fragment = open(screen)
        val vm = fragment.viewModel
        val rows = vm.getCameraList().value
        assertEquals(listOf(unit.address, other.address), rows.map { it.unleashed.address2 })
        assertTrue(unit.isConnected && other.isConnected)
        val (mine, theirs) = unit.written.size to other.written.size
        vm.stopCamera(rows[0]); idle(); vm.startCamera(rows[0]); idle()
        assertTrue(unit.written.size > mine)
        assertEquals(theirs, other.written.size)
        if (fragment.bottomComposeView.visibility != View.VISIBLE) return
        val before = other.written.size
        press(fragment.bottomComposeView)
        assertTrue(other.written.size > before)
    }

    private fun press(view: View) {
        val (x, y) = view.width / 2f to view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)); idle()
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0)); idle()
    }

    @Test fun photo() = triggers(5)
    @Test fun video() = triggers(6)
    @Test fun timelapse() = triggers(7)
    @Test fun autoRamping() = triggers(8)
    @Test fun bracketing() = triggers(31)
}
