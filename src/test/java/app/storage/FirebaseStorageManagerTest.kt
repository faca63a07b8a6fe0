package app.storage

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Through the Storage stand-in: a log explanation is stored beside its archive's name as .txt,
 * crash logs under CrashLogs and shared logs under SharedLogs; firmware downloads by type and
 * version.
 */
@RunWith(RobolectricTestRunner::class)
class FirebaseStorageManagerTest {

    private lateinit var bucketDir: File
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun serveFromTempDir() {
        bucketDir = Files.createTempDirectory("firebase").toFile()
        System.setProperty("firebase.stub.dir", bucketDir.path)
        File(context.cacheDir, "logs").mkdirs()
        // The app's log file is chosen first, as at the start (else the logger may adopt the newest .txt).
        (context as com.jallalio.unleashed.App).fileLoggingManager.ensureLogFile()
    }

    @After
    fun cleanUp() {
        System.clearProperty("firebase.stub.dir")
        bucketDir.deleteRecursively()
    }

    @Test
    fun explanationsGoToTheFolderOfTheirLogType() = runBlocking {
        val manager = FirebaseStorageManager(context)

        manager.uploadLogExplanationToFirebase("It froze", "2024_pixel.zip", LogType.CRASH)
        manager.uploadLogExplanationToFirebase("Sent from settings", "2024_tab.zip", LogType.SHARE)

        val logs = File(bucketDir, "storage/androidLogs")
        assertEquals("It froze", File(logs, "CrashLogs/2024_pixel.txt").readText())
        assertEquals("Sent from settings", File(logs, "SharedLogs/2024_tab.txt").readText())
        assertFalse(File(logs, "SharedLogs/2024_pixel.txt").exists())
    }

    @Test
    fun firmwareIsFetchedByTypeAndVersion() = runBlocking<Unit> {
        File(bucketDir, "storage/latest_assets").mkdirs()
        File(bucketDir, "storage/latest_assets/stm 1.2.zip").writeText("zip")
        val target = Files.createTempDirectory("fw").toFile()

        val file = FirebaseStorageManager(context)
            .downloadFirmware(FirebaseStorageManager.FirmwareType.STM, "1.2", target)

        assertEquals(File(target, "stm 1.2.zip"), file)
        assertEquals("zip", file.readText())
        target.deleteRecursively()
    }
}
