package firmwareupdate

import android.animation.LayoutTransition
import android.view.LayoutInflater
import app.ui.binding.ReaderBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The firmware update screen's binding: FirmwareUpdateFragment needs a LayoutTransition on the
 * root (it enables CHANGING on it) and a determinate progress ring that takes the overall DFU
 * percent.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateScreenLayoutTest {

    @Test
    fun screenRootAnimatesAndTheRingShowsThePercent() {
        val binding = ReaderBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, false)

        val transition = binding.root.layoutTransition
        assertNotNull(transition)
        transition.enableTransitionType(LayoutTransition.CHANGING)

        binding.circleProgressBar.setProgressFormatter(null)
        binding.circleProgressBar.progress = 43
        assertEquals(43, binding.circleProgressBar.progress)
        assertEquals(100, binding.circleProgressBar.max)
    }
}
