package firmwareupdate

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.camera.settings.ApplicationComponents
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.unleashed.UnleashedDevice
import bluetooth.CharacteristicData
import bluetooth.ConnectionState
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.NotificationActivity
import com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.jallalio.unleashed.presentation.ui.fragments.manage.firmwareUpdate.FirmwareUpdateViewModel
import com.jallalio.unleashed.services.DfuService
import entity.Camera
import kotlinx.coroutines.runBlocking
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Screen 18 from the app's start, with firmware 2.0.0 served by the Firebase stand-ins and a unit on 1.0. */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents
    private val address = "AA:BB:CC:DD:EE:01"

    /**
     * By default this runs 20 × 100 ms of looper time with 50 ms real sleeps between rounds.
     */
    private fun idle(times: Int = 20) = repeat(times) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }

    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
        idle()
        return activity
    }

    /** Newer firmware in the stand-ins' folder, a saved unit restored on 1.0.0, the app started. */
    private fun start(): UnleashedDevice {
        val assets = File(app.filesDir, "firebase/storage/latest_assets").apply { mkdirs() }
        File(app.filesDir, "firebase/firestore/latest_assets").apply { mkdirs() }.resolve("fw.json").writeText(
            """{"bootloader_version":"2.0.0","stm_version":"2.0.0","nordic_version":"2.0.0","transition_bootloader_version":"2.0.0"}""")
        // Each type gets a zip named "<type> 2.0.0.zip" whose manifest states 2.0.0, matching
        // fw.json.
        for (name in listOf("bootloader", "nordic", "stm", "transition_bootloader"))
            ZipOutputStream(File(assets, "$name 2.0.0.zip").outputStream()).use {
                it.putNextEntry(ZipEntry("manifest.json")); it.write("""{"manifest": {"version": "2.0.0"}}""".toByteArray())
            }
        File(assets, "changelog.md").writeText("# 2.0.0 A2.0.0 B2.0.0 C2.0.0\n### Improved\n- [u] Faster trigger\n")
        // The stored firmware has one line per part, which later shows as "A 1.0.0\nB 1.0.0\nC
        // 1.0.0".
        runBlocking { graph.unleashedLocalSource.save(Camera(address, "U1", "Studio", enabled = true, firmware = "A1.0.0\nB1.0.0\nC1.0.0")) }
        open<Activity>(Intent(app, SplashScreenActivity::class.java))
        idle(60)
        // single fails the test unless the splash restored exactly one unit.
        return (graph.unleashedManager.getUnleasheds().single() as UnleashedDevice).also {
            graph.unleashedManager.setActiveUnleashed(it)
            // getRemoteDevice gives a BluetoothDevice for the saved address, so the unit sees
            // itself connected under that address.
            it.onDeviceConnected(it, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), ConnectionState.CONNECTED, HashSet())
            readVersion(it)
        }
    }

    /** The unit's version read, as on every connection. */
    private fun readVersion(unit: UnleashedDevice) {
        // The test expects this read on vendorFf02 to show as 1.0.0 for each of A, B and C.
        unit.onCharacteristicChanged(unit, CharacteristicData(BleUuids.vendorFf02, BleUuids.vendorFf02, byteArrayOf(1, 0, 1, 0, 1, 0)))
        idle()
    }

    private fun screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.activity_frame) as FirmwareUpdateFragment

    /** DfuService's notification opens NotificationActivity, which brings up screen 18. */
    private fun openFromNotification(unit: UnleashedDevice): FirmwareUpdateFragment {
        val notification = open<NotificationActivity>(Intent(app, NotificationActivity::class.java))
        val main = open<MainActivity>(shadowOf(notification).nextStartedActivity)
        // The read is repeated after MainActivity opens, so the newly built screen gets a version
        // it can show.
        readVersion(unit)
        return screen(main)
    }

    @Test
    fun theNotificationOpensScreen18WithTheUnitsVersionTheNewerOneAndTheChangelog() {
        val fragment = openFromNotification(start())
        assertEquals("A 1.0.0\nB 1.0.0\nC 1.0.0", fragment.viewModel.getFwVersionText().value)
        assertEquals("A 2.0.0\nB 2.0.0\nC 2.0.0", fragment.viewModel.firmwareInfoText.value)
        assertTrue(fragment.viewModel.changelogHtml.value!!.contains("Faster trigger"))
    }

    private fun dfuBroadcast(action: String, extras: Intent.() -> Unit) {
        // The broadcast is delivered synchronously with the unit's address as the DFU device. The
        // three idle rounds then let the view model publish its new state.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(Intent(action).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address).apply(extras))
        repeat(3) { idle() }
    }

    @Test
    fun theUpdateStartsDfuServiceWithTheBootloaderFileThenShowsProgressAndFailure() {
        val unit = start()
        val vm = openFromNotification(unit).viewModel
        vm.onUpdateButtonPressed()
        repeat(3) { idle() }
        // the unit comes back on its bootloader address
        unit.onDeviceConnected(unit, unit.bootloaderDevice, ConnectionState.CONNECTED, HashSet())
        repeat(3) { idle() }
        val dfu = shadowOf(app).nextStartedService
        assertEquals(DfuService::class.java.name, dfu.component!!.className)
        assertEquals("AA:BB:CC:DD:EE:02", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        // a unit on bootloader 1.x gets the transition bootloader first
        assertTrue(dfu.getParcelableExtra<android.net.Uri>(DfuBaseService.EXTRA_FILE_URI)!!.path!!.endsWith("firmwareFiles/transition_bootloader 2.0.0.zip"))

        // Progress 50 of part 1 of 1 is 50 % of the first of three stages, so 50 / 3 ≈ 16.7, shown
        // as 17 and "17%".
        dfuBroadcast(DfuBaseService.BROADCAST_PROGRESS) { putExtra(DfuBaseService.EXTRA_DATA, 50).putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1).putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1) }
        assertEquals("17%" to 17, vm.progressTextAndValue.value) // half of the first of three stages
        assertTrue(vm.getBannerState().value is FirmwareUpdateViewModel.BannerState.IdleBanner)
        // An invalid-file error of type other moves the banner to FailedBanner and the status text
        // to the DFU failure string.
        dfuBroadcast(DfuBaseService.BROADCAST_ERROR) { putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_FILE_INVALID).putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER) }
        assertTrue(vm.getBannerState().value is FirmwareUpdateViewModel.BannerState.FailedBanner)
        assertEquals(app.getString(R.string.status_dfu_failure), vm.getStatusTextAndSize().value!!.first)
    }
}
