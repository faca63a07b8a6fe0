package firmware.update

import android.os.Looper
import app.camera3.FwVersionContainer
import app.crashlytics.CrashlyticsManager
import app.device.decode.FirmwareVersionMapper
import app.devices.ResourceProvider
import app.firestore.FirestoreManager
import app.gallery.FileManager
import app.storage.FirebaseStorageManager
import dfu2.DfuType
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Each firmware type keeps only its newest zip (version read from the zip's manifest); a version
 * that Firestore names and the app lacks is fetched from Storage with the changelog; a type with
 * no zip at all gets the bundled one.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateFileManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var firebaseDir: File
    private lateinit var firmwareDir: File

    @Before
    fun setUp() {
        firebaseDir = Files.createTempDirectory("firebase").toFile()
        // The property is set in setUp, before the test builds the Firebase managers.
        System.setProperty("firebase.stub.dir", firebaseDir.path)
        // This is the cache folder the manager reads zips from and writes fetched zips and the
        // changelog to.
        firmwareDir = FileManager(context).getCacheFile("firmwareFiles")
    }

    @After
    fun cleanUp() {
        System.clearProperty("firebase.stub.dir")
        firebaseDir.deleteRecursively()
        firmwareDir.deleteRecursively()
    }

    /**
     * Only manifest.json with its version is written, which is the data the manager reads a
     * version from.
     */
    private fun firmwareZip(file: File, version: String) {
        file.parentFile?.mkdirs()
        ZipOutputStream(file.outputStream()).use {
            it.putNextEntry(ZipEntry("manifest.json"))
            it.write("""{"manifest": {"version": "$version"}}""".toByteArray())
            it.closeEntry()
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun newestZipPerTypeIsKeptAndNewerFirebaseFirmwareFetched() {
        // With local zips 2.0.0 and 2.1.0 and 2.2.0 in Storage, 2.2.0 is newest, so after init
        // only "stm 2.2.0.zip" is left among stm files.
        firmwareZip(File(firmwareDir, "stm 2.0.0.zip"), "2.0.0")
        firmwareZip(File(firmwareDir, "stm 2.1.0.zip"), "2.1.0")
        File(firebaseDir, "firestore/latest_assets").mkdirs()
        // Only stm is named above 0.0.0. For the other types the test expects nordic at 0.0.0 and
        // the normal bootloader resolved to bootloader_local.zip.
        File(firebaseDir, "firestore/latest_assets/fw.json").writeText(
            """{"stm_version": "2.2.0", "nordic_version": "0.0.0", "bootloader_version": "0.0.0", "transition_bootloader_version": "0.0.0"}"""
        )
        firmwareZip(File(firebaseDir, "storage/latest_assets/stm 2.2.0.zip"), "2.2.0")
        // The changelog is placed in Storage next to the zip, and the last assertion expects it
        // copied into the firmware cache.
        File(firebaseDir, "storage/latest_assets/changelog.md").writeText("# 1.0.0 A2.2.0 B0.0.0 C0.0.0\n")
        val manager = FirmwareUpdateFileManager(
            ResourceProvider(context), FileManager(context), FirebaseStorageManager(context),
            FirestoreManager(), FirmwareVersionMapper(CrashlyticsManager())
        )

        // The Firebase fetch and the Firestore reply run on the main looper.
        val init = GlobalScope.async(Dispatchers.IO) { manager.init() }
        // init waits on replies delivered on the main looper, so this thread must keep idling it
        // until the async job completes. There is no timeout.
        while (!init.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // FwVersionContainer(2, 2, 0, null) is the 2.2.0 read from the fetched zip's manifest.
        assertEquals(FwVersionContainer(2, 2, 0, null), manager.files[DfuType.Stm]!!.getVersion())
        assertEquals(listOf("stm 2.2.0.zip"), firmwareDir.list()!!.filter { it.startsWith("stm") })
        assertEquals(FwVersionContainer(0, 0, 0, null), manager.files[DfuType.Nordic]!!.getVersion())
        assertEquals(File(firmwareDir, "bootloader_local.zip"), manager.files[DfuType.Bootloader.BootloaderNormal]!!.getFile())
        assertTrue(File(firmwareDir, "changelog.md").isFile)
    }
}
