/*
 * Runs ChangelogParserManager under Robolectric against the app's cache directory. One test writes
 * changelog.md into firmwareFiles before init(). The other leaves that file absent, so the bundled
 * changelog is copied to changelog_local.md and parsed. The cleanup deletes the directory after
 * each test, so a file from one test can't reach the next.
 */
package app.changelog

import app.camera3.FwVersionContainer
import app.camera3.FwVersionContainer2
import app.crashlytics.CrashlyticsManager
import app.device.decode.FirmwareVersionMapper
import app.devices.ResourceProvider
import app.gallery.FileManager
import app.settings2.ChangelogEntry
import app.settings2.ChangelogType
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The changelog markdown becomes one version per "# " header (A/B/C = stm/nordic/bootloader) with
 * its "- " lines as entries of the "###" block's type; "[u]"/"[e]" pick the flavour, "[i]" lines
 * are dropped. Without a downloaded changelog the bundled one is read.
 */
@RunWith(RobolectricTestRunner::class)
class ChangelogParserManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val fileManager = FileManager(context)
    /**
     * The parser gets its resources, files and version mapping from these real objects rather than
     * mocks.
     */
    private val parser = ChangelogParserManager(
        ResourceProvider(context), fileManager, FirmwareVersionMapper(CrashlyticsManager())
    )

    @After
    fun cleanUp() {
        // Without this, the changelog.md written by the first test would be read by the second in
        // place of the bundled one.
        File(context.cacheDir, "firmwareFiles").deleteRecursively()
    }

    private fun version(stm: String, nordic: String, bootloader: String) =
        FwVersionContainer2(fw(stm), fw(nordic), fw(bootloader))

    /**
     * Turns "2.1.0" into FwVersionContainer(2, 1, 0, null); text without three dot-separated
     * numbers throws.
     */
    private fun fw(text: String) = text.split(".").map { it.toInt() }.let { FwVersionContainer(it[0], it[1], it[2], null) }

    @Test
    fun headersGiveVersionsAndMarkedLinesGiveEntries() = runBlocking {
        // The file must exist in this directory before init() is called, or the bundled changelog
        // is read instead.
        File(fileManager.getCacheFile("firmwareFiles"), "changelog.md").writeText(
            """
            Firmware changelog
            # 3.1.0 A2.1.0 B2.0.1 C2.0.0
            ### New
            - [u] Trigger on release
            - [e] Barcode echo
            ### Fixed
            - Shorter reconnect
            - [i] internal note
            # 3.0.0 A2.0.0
            ### Improved
            - Faster scan
            """.trimIndent()
        )

        val versions = parser.init().parsedChangelogData.changeLogVersions

        // The second header names only A2.0.0, yet its version has B 2.0.1 and C 2.0.0 from the
        // header above, so a missing part is carried over; the leading 3.1.0 is not part of either
        // version.
        assertEquals(listOf(version("2.1.0", "2.0.1", "2.0.0"), version("2.0.0", "2.0.1", "2.0.0")), versions.map { it.version })
        // A line with no marker sets both flavour flags, while [u] and [e] set one each. The [i]
        // line is absent, and the "Firmware changelog" line before the first header gives nothing.
        assertEquals(
            listOf(
                ChangelogEntry(ChangelogType.NEW, "Trigger on release", isUnleashed = true),
                ChangelogEntry(ChangelogType.NEW, "Barcode echo", isEntangged = true),
                ChangelogEntry(ChangelogType.FIXED, "Shorter reconnect", isUnleashed = true, isEntangged = true)
            ),
            versions[0].changelogEntries
        )
        // The plain line under ### Improved gets IMPROVED and again sets both flags.
        assertEquals(listOf(ChangelogEntry(ChangelogType.IMPROVED, "Faster scan", true, true)), versions[1].changelogEntries)
    }

    @Test
    fun bundledChangelogIsCopiedAndReadWhenNoneIsDownloaded() = runBlocking {
        val versions = parser.init().parsedChangelogData.changeLogVersions

        // init() copies the bundled changelog into the cache before reading it.
        assertTrue(File(context.cacheDir, "firmwareFiles/changelog_local.md").isFile)
        // The bundled file parses to a single version that is 0.0.0 in all three parts, with only
        // IMPROVED entries.
        assertEquals(listOf(version("0.0.0", "0.0.0", "0.0.0")), versions.map { it.version })
        assertEquals(listOf(ChangelogType.IMPROVED), versions[0].changelogEntries.map { it.category })
    }
}
