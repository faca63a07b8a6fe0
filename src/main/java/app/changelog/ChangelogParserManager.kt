package app.changelog


import com.jallalio.unleashed.R
import app.camera3.FwVersionContainer
import app.camera3.FwVersionContainer2
import app.device.decode.FirmwareVersionMapper
import app.devices.ResourceProvider
import app.gallery.FileManager
import app.settings2.ChangelogData
import app.settings2.ChangelogEntry
import app.settings2.ChangelogType
import app.settings2.ChangelogVersion
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Parser and provider for the firmware changelog (markdown).
 *
 * This component reads the changelog file from the local firmware files folder (if available)
 * or falls back to the built-in raw asset. It then parses version headers and change items into a
 * structured [ChangelogData] representation.
 *
 */
class ChangelogParserManager(
    private val resourcesManager: ResourceProvider,
    private val fileManager: FileManager,
    private val fwVersionMapper: FirmwareVersionMapper
) {

    /** Stored parsed changelog; initialize via [init] first. */
    lateinit var parsedChangelogData: ChangelogData

    companion object

    // Checked under [initMutex]; when set, [init] skips loading the changelog.
    private var initialized = false
    private val initMutex = Mutex()

    /**
     * Initialize the parser by scanning firmware directory and loading the changelog file.
     * The result is cached into [parsedChangelogData].
     *
     * Concurrent calls are serialised by [initMutex]; subsequent callers wait for the
     * in-progress init.
     */
    suspend fun init(): ChangelogParserManager {
        initMutex.withLock {
            if (initialized) return@withLock
            val fwFiles = listFirmwareFiles()
            // A changelog_local.md copied by an earlier run also matches here, so the bundled copy
            // is made only when no changelog file is present.
            val changelogFile = fwFiles.find { it.name.contains("changelog", ignoreCase = true) }
                ?: copyChangelogFileFromRaw()
            // This is the only assignment; reading parsedChangelogData before init completes
            // throws.
            parsedChangelogData = ChangelogData(parseChangelogFile(changelogFile))
        }
        return this
    }

    /** Root folder used for firmware related files. */
    private val firmwareDir get() = fileManager.getCacheFile("firmwareFiles")


    /**
     * List firmware files in the firmware cache directory.
     * @return List of `File` objects found (may be empty)
     */
    private fun listFirmwareFiles(): List<File> =
        fileManager.listFiles(firmwareDir)

    /**
     * Copy the bundled raw changelog into the firmware folder and return its [File].
     */
    private suspend fun copyChangelogFileFromRaw(): File = withContext(Dispatchers.IO) {
        val target = File(firmwareDir, "changelog_local.md")
        // use closes both streams even if the copy throws. An existing target file is overwritten.
        resourcesManager.openRawResource(R.raw.changelog).use { input ->
            target.outputStream().use { output ->
                input.copyTo(output)
            }
        }
        target
    }

    /**
     * Read changelog markdown file and parse the content into version entries. The parsing pipeline
     *  1) Split the document by version header markers
     *  2) Extract translations for versions
     *  3) Zip translations and content and build entries
     */
    private suspend fun parseChangelogFile(
        changelogFile: File
    ): List<ChangelogVersion> {
        val content = fileManager.readFileContent(changelogFile)

        //get changelog version strings
        val versions = Regex("# \\d").split(content).drop(1)

        // Yields one container per chunk, in the same order, so the zip below pairs each version
        // with its own text.
        val translations = parseTranslations(versions)

        // Assume translation list and versions list are correctly matched
        return buildEntries(translations.zip(versions)).toList()
    }

    /**
     * Parse a single changelog line
     *  - Lines marked with "[u]" or "[e]"
     *  - Lines marked with "[i]" that should be ignored (return null)
     *  - Plain lines (both flags set)
     */
    private fun parseChangelogLine(
        translation: ChangelogType, input: String
    ): ChangelogEntry? {
        // Text after the "[u]" marker
        if (input.contains("[u]")) {
            // Keeps the text after the last marker. "[u]" is checked first, so a line with both
            // markers is shown by the unleashed flavour only.
            val cleanText = input
                .split("[u]").last()
                .trim()

            return ChangelogEntry(
                translation,
                cleanText,
                isUnleashed = true
            )
        }
        // Text after the "[e]" marker
        else if (input.contains("[e]")) {
            val cleanText = input
                .split("[e]").last()
                .trim()

            return ChangelogEntry(
                translation,
                cleanText ,
                isEntangged = true
            )
        } else if (input.contains("[i]")) {
            //contains stuff that should be ignored
        } else {
            // Removes the leading "-", e.g. "- Fixed crash" gives "Fixed crash".
            val cleanInput = input.trim().drop(1).trim()
            return ChangelogEntry(
                translation,
                cleanInput,
                isUnleashed = true,
                isEntangged = true
            )
        }

        // Reached only for "[i]" lines.
        return null
    }

    /**
     * Parse all items inside a change block
     */
    private fun parseChangeItems(input: String): List<ChangelogEntry> {
        // drop(1) discards the text before the first "###" in this version's chunk.
        val changesList = input.split("###").drop(1)
        val parsedItems = mutableListOf<List<ChangelogEntry>>()
        for (changes in changesList) {
            var rawChanges = changes.split("\n")

            // A block whose title line does not parse is skipped entirely.
            val versionContainer = ChangelogType.parse(rawChanges.first().trim())

            // Only lines starting with "- " become entries; the title line and other text are
            // ignored.
            val parsedChanges = versionContainer?.let { translation ->
                rawChanges
                    .asSequence()
                    .filter { str -> str.startsWith("- ") }
                    .mapNotNull { str -> parseChangelogLine(translation, str) }
                    .toList()
            }

            if (parsedChanges != null) {
                parsedItems.add(parsedChanges)
            }
        }

        // Entries keep block order, then line order.
        return parsedItems.flatten()
    }

    /**
     * Build a list of [ChangelogVersion] objects from (FwVersionContainer2, changelog text) pairs; each
     * entry contains its version container and its list of [ChangelogEntry] item.
     */
    private fun buildEntries(
        data: List<Pair<FwVersionContainer2, String>>
    ): List<ChangelogVersion> {
        return data.map { (versionContainer, versionChanges) ->
            ChangelogVersion(
                versionContainer,
                parseChangeItems(versionChanges)
            )
        }
    }

    /**
     * Parse version translations bundled with the changelog.
     * the function returns a list where element index correspond to the position in [versions]
     */
    private fun parseTranslations(
        versions: List<String>
    ): List<FwVersionContainer2> {
        // shared across all versions; keys not set by a version keep the previous value
        val translations = mutableMapOf<String, FwVersionContainer>()

        // element index in versionTranslationsParsed[] corresponds to same position in versions[]
        val versionTranslationsParsed = mutableListOf<Map<String, FwVersionContainer>>()

        for (i in versions.indices) {
            // Only the chunk's first line carries the version labels.
            val labels = versions[i]
                .split("\n").first()
                .split(" ")
                .filter { it.isNotEmpty() }

            // The first token of the header line is skipped. Each later token is one channel char
            // plus a version, e.g. "B2.1.0" sets key "B" to the parsed "2.1.0".
            labels.drop(1).forEach { id ->
                // id: first character is the channel key, rest is the version number
                val channelKey = id.take(1)
                val version = fwVersionMapper.parseVersion(id.drop(1))
                translations[channelKey] = version
            }

            // translations.toMap() returns a read-only snapshot
            // Prevents later in-place mutation of the returned mapping
            versionTranslationsParsed.add(translations.toMap())
        }

        // Each key A, B and C must have been set by this version's header or an earlier one;
        // otherwise the !! throws and the whole init fails.
        return versionTranslationsParsed.map { parsedVersionTranslation ->
            FwVersionContainer2(
                parsedVersionTranslation["A"]!!,
                parsedVersionTranslation["B"]!!,
                parsedVersionTranslation["C"]!!,
            )
        }
    }
}
