package photomode

import androidx.lifecycle.ViewModelProvider
import app.manage.SavedUnitScreens
import app.settings2.ResourceKey.CameraControlKey
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.jallalio.unleashed.presentation.ui.fragments.main.videoMode.VideoModeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J9 on the stand-in unit from the app's start: the mode's trigger reaches the unit. */
class StandInModesTest : SavedUnitScreens() {

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun videoModeStartsAndStopsRecording() {
        start(1)
        // the user picks the connected unit (the demo unit stays active from the start); the screen opens anew
        graph.unleashedManager.setActiveUnleashed(graph.unleashedManager.getUnleasheds().single())
        main = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup().get()
        unit.notify(CameraControlKey.VideoCapture, bytes(0x82, 0xC0, 0, 0))
        idle()
        unit.written.clear()
        val host = ViewModelProvider(shown)[VideoModeViewModel::class.java].mainHost
        assertTrue(host.pressTrigger())
        idle()
        unit.notify(CameraControlKey.VideoCapture, bytes(0x82, 0xC0, 1, 0))
        idle()
        assertTrue(host.pressTrigger())
        idle()
        assertEquals(listOf(listOf<Byte>(0x82.toByte(), 1), listOf<Byte>(0x82.toByte(), 0)), unit.written.map { it.second.toList() })
    }
}
