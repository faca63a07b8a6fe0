package app.realtimedb

import app.crashlytics.CrashlyticsManager
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Through the Realtime Database stand-in: the store version comes from the served files, while the
 * licence node grants nothing, even when a file lists unlocked features.
 */
@RunWith(RobolectricTestRunner::class)
class FirebaseRealtimeDbManagerTest {

    private lateinit var dir: File

    @Before
    fun serveFromTempDir() {
        dir = Files.createTempDirectory("firebase").toFile()
        File(dir, "database/AndroidVersionCode").mkdirs()
        File(dir, "database/AndroidVersionCode/Unleashed.json").writeText("3020700")
        File(dir, "database/UnlockedFeatures.json")
            .writeText("""{"123456": [{"featureCode": 1, "expiry": 9999, "signature": "x"}]}""")
        System.setProperty("firebase.stub.dir", dir.path)
    }

    @After
    fun cleanUp() {
        System.clearProperty("firebase.stub.dir")
        dir.deleteRecursively()
    }

    @Test
    fun theStoreVersionIsReadButNoFeatureIsEverUnlocked() = runBlocking {
        val manager = FirebaseRealtimeDbManager(CrashlyticsManager(), "unleashed", false)

        // Waits up to 2 s for the first non-zero store version, which must be the served 3020700
        // as a Long.
        assertEquals(3020700L, withTimeoutOrNull(2000) { manager.storeVersionCodeFlow.first { it != 0L } })
        // withTimeoutOrNull gives null only if nothing arrives within 1 s, so the flow must emit
        // nothing, despite the file's entry under "123456".
        assertNull(withTimeoutOrNull(1000) { manager.unlockedFeaturesFlow.first() })
    }
}
