package app.barcode

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.camera.settings.ApplicationComponents
import app.camera3.BarcodeDataContainer
import app.nortetia.ui.NorteTiaFragment
import app.settings2.ResourceKey.DataKey
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jallalio.unleashed.App
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.OnBoardingActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNfcAdapter
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** J20 (scan, 20), J21 (manual 24, settings 26), J22 (NFC tag, 28) from onboarding's demo unit. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScreensTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val unit get() = (app.generatedComponent() as ApplicationComponents).virtualUnleashed
    private val sent get() = (unit.getContainer(DataKey.Data) as? BarcodeDataContainer)?.barcode

    private fun idle(steps: Int = 20) = repeat(steps) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20) }

    private lateinit var main: ActivityController<MainActivity>

    /** "Try without a unit", then the main screen forced to [screen]. */
    private fun open(screen: Int): Fragment {
        (app.generatedComponent() as ApplicationComponents).managerInitializer.initialize()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() } // the feedback sounds play
        idle()
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup()
        idle()
        onboarding.get().findViewById<Button>(R.id.test_without_unleashed).performClick()
        idle()
        val intent = shadowOf(onboarding.get()).nextStartedActivity.putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, screen)
        onboarding.pause().stop() // covered by the main screen
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return main.get().supportFragmentManager.findFragmentById(R.id.activity_frame)!!
    }

    @Test
    fun aFilmedUrlBarcodeIsCutAfterItsLastEqualsAndSentToTheUnit() {
        val scene = File.createTempFile("scene", ".png").apply { deleteOnExit() }
        val code = QRCodeWriter().encode("https://shop.example/p?a=1&id=4711", BarcodeFormat.QR_CODE, 480, 640)
        val picture = BufferedImage(code.width, code.height, BufferedImage.TYPE_BYTE_GRAY)
        for (x in 0 until code.width) for (y in 0 until code.height) picture.setRGB(x, y, if (code[x, y]) 0 else 0xFFFFFF)
        ImageIO.write(picture, "png", scene)
        System.setProperty("camera.stub.scene", scene.path)
        // The phone: camera and Bluetooth allowed, Bluetooth on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        open(20)
        repeat(100) { if (sent != "4711") idle(1) }
        assertEquals("4711", sent)
        System.clearProperty("camera.stub.scene")
    }

    @Test
    fun aTypedBarcodeIsSentAndAnEmptyOneRefused() {
        val manual = open(24).requireView()
        val input = manual.findViewById<EditText>(R.id.manual_barcode_input)
        val before = sent
        manual.findViewById<View>(R.id.manual_barcode_send).performClick()
        idle(5)
        assertEquals(before, sent)
        input.setText("A-100")
        manual.findViewById<View>(R.id.manual_barcode_send).performClick()
        idle(5)
        assertEquals("A-100", sent)
    }

    @Test
    fun barcodeSettingsOpen() {
        // The barcode settings are the entagged flavour's ("unleashed does not have any barcode settings").
        assumeTrue(BuildConfig.FLAVOR == "entagged")
        assertEquals(barcodesettings.BarcodeSettingsFragment::class.java, open(26).javaClass)
    }

    @Test
    fun anNfcTagReadBehindTheLockedScreenReachesTheUnit() {
        ShadowNfcAdapter.setNfcHardwareExists(true) // the phone has NFC
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val norteTia = open(28) as NorteTiaFragment
        repeat(100) { if (norteTia.viewModel.featureBlockerStatus.value == null) idle(1) } // the licence answered
        idle()
        val screen = norteTia.requireView()
        assertFalse(screen.findViewById<Button>(R.id.nfc_action_button).isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.nfc_locked_text).visibility)
        val tag = Tag.createMockTag(byteArrayOf(0x04, 0xA1.toByte()), intArrayOf(1), arrayOf<android.os.Bundle?>(null), 0L)
        main.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
            .putExtra(NfcAdapter.EXTRA_ID, byteArrayOf(0x04, 0xA1.toByte())))
        idle()
        assertEquals("04a1", sent)
    }
}
