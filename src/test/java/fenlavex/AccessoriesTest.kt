package fenlavex

import android.view.View
import app.manage.SavedUnitScreens
import app.settings2.ResourceKey.ScannerKey
import app.ui.binding.CardItemBinding
import app.ui.binding.ListLayoutBinding
import app.ui.editaccessory.EditAccessoryFragment
import com.jallalio.unleashed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Screen 11 (the unit's accessories) from 17, and screen 19 (one accessory). */
class AccessoriesTest : SavedUnitScreens() {

    /**
     * Each Int becomes one byte, so values above 127 such as 0x81 keep their bits but read as
     * negative bytes.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    /** The unit's accessory notifications: 0204 with 1 = state, 2 = register/scan entry, 3 = scanning. */
    private fun openAccessories(): ListLayoutBinding {
        start(10)
        row(view(R.id.mainList), 0).findViewById<View>(R.id.manage_camera_row).performClick()
        idle()
        view<View>(R.id.primaryButton).performClick()
        idle()
        assertEquals(FenlaVexFragment::class.java, shown.javaClass)
        return ListLayoutBinding.bind(shown.requireView())
    }

    @Test
    fun pairedAccessoryIsEditedAndUnpaired() {
        val screen = openAccessories()
        // A register entry followed by a state notification puts the accessory into secondList,
        // the paired list.
        unit.notify(ScannerKey.Register, bytes(2, 1) + "Flash".toByteArray())
        unit.notify(ScannerKey.State, bytes(1, 1, 1))
        idle()
        row(screen.secondList, 0).performClick()
        idle()
        assertEquals(EditAccessoryFragment::class.java, shown.javaClass)
        val card = CardItemBinding.bind(shown.requireView())
        assertEquals("Not connected", card.titleText.text.toString())
        card.captionText.performClick()
        idle()
        // Unpairing must send 2, 0, 1 to the unit and return to the accessory list.
        assertTrue(unitTook(2, 0, 1))
        assertEquals(FenlaVexFragment::class.java, shown.javaClass)
    }

    @Test
    fun foundAccessoryIsPaired() {
        val screen = openAccessories()
        // This entry carries 0x81 before 1, and it shows up in the first list, of found
        // accessories, instead of secondList.
        unit.notify(ScannerKey.Register, bytes(2, 0x81, 1) + "Flash".toByteArray())
        idle()
        row(screen.list, 0).performClick()
        assertTrue(unitTook(2, 1, 0x81))
    }

    @Test
    fun pairedAccessoryIsEnabled() {
        val screen = openAccessories()
        unit.notify(ScannerKey.State, bytes(1, 1, 1))
        idle()
        row(screen.secondList, 0).findViewById<View>(R.id.fenla_vex_item_switch).performClick()
        // Flipping the paired row's switch must send 2, 3, 1.
        assertTrue(unitTook(2, 3, 1))
    }
}
