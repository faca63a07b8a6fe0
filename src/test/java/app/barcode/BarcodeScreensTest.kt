package app.barcode

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.manage.SavedUnitScreens
import app.nortetia.ui.NorteTiaFragment
import app.settings2.ResourceKey.DataKey
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNfcAdapter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Barcode scan (20), manual entry (24), barcode settings (26) and NFC tags (28) from the start, sent to the saved stand-in unit. */
class BarcodeScreensTest : SavedUnitScreens() {

    private lateinit var controller: ActivityController<MainActivity>

    /** The codes on the unit's barcode characteristic (each write: length, mode, then the code). */
    private val sent get() = unit.written.filter { it.first == unit.uuid(DataKey.Data) }.map { String(it.second, 2, it.second.size - 2) }

    /** Waits (bounded) until [code] is written to the unit; writes may queue behind earlier ones. */
    private fun assertSent(code: String) {
        idleUntil { code in sent }
        assertTrue(sent.toString(), code in sent)
    }

    /** From the start on [screen]; after [meanwhile], the screen opens anew. */
    private fun open(screen: Int, meanwhile: () -> Unit = {}): Fragment {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() } // the feedback sounds play
        start(screen)
        meanwhile()
        controller = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup()
        main = controller.get()
        idle()
        return shown
    }

    @Test
    fun aFilmedUrlBarcodeIsCutAfterItsLastEqualsAndSentToTheUnit() {
        val scene = File.createTempFile("scene", ".png").apply { deleteOnExit() }
        val code = QRCodeWriter().encode("https://shop.example/p?a=1&id=4711", BarcodeFormat.QR_CODE, 480, 640)
        val picture = BufferedImage(code.width, code.height, BufferedImage.TYPE_BYTE_GRAY)
        for (x in 0 until code.width) for (y in 0 until code.height) picture.setRGB(x, y, if (code[x, y]) 0 else 0xFFFFFF)
        ImageIO.write(picture, "png", scene)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        open(20) {
            // An entagged unit: the app subscribes to its barcode reader (available, writeable) when it connects anew.
            unit.set(DataKey.Status, byteArrayOf(64, 5, 0xC0.toByte()))
            graph.unleashedManager.getUnleasheds().single().setAutoConnect(true)
            unit.drop()
            idleUntil { unit.isConnected }
            System.setProperty("camera.stub.scene", scene.path) // the camera films once the unit is picked
        }
        assertSent("4711")
        System.clearProperty("camera.stub.scene")
    }

    @Test
    fun aTypedBarcodeIsSentAndAnEmptyOneRefused() {
        val manual = open(24).requireView()
        unit.written.clear()
        manual.findViewById<View>(R.id.manual_barcode_send).performClick()
        idle()
        assertEquals(emptyList<String>(), sent)
        manual.findViewById<EditText>(R.id.manual_barcode_input).setText("A-100")
        manual.findViewById<View>(R.id.manual_barcode_send).performClick()
        assertSent("A-100")
    }

    @Test
    fun barcodeSettingsOpen() {
        // The barcode settings are the entagged flavour's ("unleashed does not have any barcode settings"):
        // in the default flavour the screen's setting list has no BarcodeAppendTimeout row to show.
        assumeTrue(BuildConfig.FLAVOR == "entagged")
        assertEquals(barcodesettings.BarcodeSettingsFragment::class.java, open(26).javaClass)
    }

    @Test
    fun anNfcTagReadBehindTheLockedScreenReachesTheUnit() {
        ShadowNfcAdapter.setNfcHardwareExists(true) // the phone has NFC
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val norteTia = open(28) as NorteTiaFragment
        idleUntil { norteTia.viewModel.featureBlockerStatus.value != null } // the licence answered
        val screen = norteTia.requireView()
        assertFalse(screen.findViewById<Button>(R.id.nfc_action_button).isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.nfc_locked_text).visibility)
        val tag = Tag.createMockTag(byteArrayOf(0x04, 0xA1.toByte()), intArrayOf(1), arrayOf<android.os.Bundle?>(null), 0L)
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
            .putExtra(NfcAdapter.EXTRA_ID, byteArrayOf(0x04, 0xA1.toByte())))
        assertSent("04a1")
    }
}
