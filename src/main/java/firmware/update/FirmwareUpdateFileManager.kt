/*
 * Keeps one firmware package per DFU target in a cache folder, seeding missing targets from
 * bundled raw resources and replacing ones whose version differs from Firestore's. init scans the
 * folder to build `files`, then launches a background download of every differing target and polls
 * a ready flag. When the downloads finish, the folder is rescanned, older packages of each target
 * are deleted, and `files` is rebuilt from the newest ones. `filesReady` is set only after that
 * rescan.
 */
package firmware.update

import com.jallalio.unleashed.R
import app.camera3.FwVersionContainer
import app.device.decode.FirmwareVersionMapper
import app.device.decode.FirmwareVersionMapper2
import app.devices.ResourceProvider
import app.firestore.FirestoreManager
import app.firmware.FirmwareVersion
import app.gallery.FileManager
import app.storage.FirebaseStorageManager
import dfu2.DfuType
import firmware.file.FirmwareUpdateFile
import kotlinx.coroutines.*
import app.logging.Logger
import java.io.File

class FirmwareUpdateFileManager(
    private val resourcesManager: ResourceProvider,
    private val fileManager: FileManager,
    private val firebaseStorageManager: FirebaseStorageManager,
    private val firebaseFireStoreManager: FirestoreManager,
    private val firmwareVersionMapper: FirmwareVersionMapper,
) {
    /**
     * Holds the same four targets that the exhaustive `when` expressions below cover. A type left
     * out of this list gets no bundled copy, no download and no entry in `files`.
     */
    private val allFirmwareTypes = listOf(DfuType.Stm, DfuType.Nordic, DfuType.Bootloader.BootloaderNormal, DfuType.Bootloader.BootloaderTransition)
    lateinit var files: Map<DfuType, FirmwareUpdateFile>
        private set
    /**
     * Written by the launched download coroutine and polled by init. It is set once, after the
     * rescan that follows the downloads.
     */
    private var filesReady = false

    // "transition_bootloader" is checked before "bootloader" because it contains it
    private fun String.toFirmwareType(): DfuType? = when {
        // Changelog downloads share the folder, so they are excluded first; a name such as
        // "stm_changelog" would otherwise match "stm".
        contains("changelog", true) -> null
        contains("stm", true) -> DfuType.Stm
        contains("nordic", true) -> DfuType.Nordic
        contains("transition_bootloader", true) -> DfuType.Bootloader.BootloaderTransition
        contains("bootloader", true) -> DfuType.Bootloader.BootloaderNormal
        else -> {
            Logger.error("Unknown file $this")
            null
        }
    }

    private fun FirmwareVersion.versionFor(type: DfuType): String = when (type) {
        DfuType.Stm -> stmVersion
        DfuType.Nordic -> nordicVersion
        DfuType.Bootloader.BootloaderTransition -> transitionBootloaderVersion
        DfuType.Bootloader.BootloaderNormal -> bootloaderVersion
    }

    private fun DfuType.toFirmwareTarget(): FirebaseStorageManager.FirmwareType = when (this) {
        DfuType.Stm -> FirebaseStorageManager.FirmwareType.STM
        DfuType.Nordic -> FirebaseStorageManager.FirmwareType.NORDIC
        DfuType.Bootloader.BootloaderTransition -> FirebaseStorageManager.FirmwareType.BOOTLOADER_TRANSITION
        DfuType.Bootloader.BootloaderNormal -> FirebaseStorageManager.FirmwareType.BOOTLOADER
    }

    private suspend fun checkLocalFileVersion() {
        withContext(Dispatchers.IO) {
            // Files with unrecognized names are dropped here, so they are never versioned or
            // deleted.
            val localFiles = getLocalFirmwareFiles()
                .mapNotNull {
                    val firmwareType = it.name.toFirmwareType()
                    firmwareType?.let { type -> type to it }
                }
            // Makes sure each target has at least one candidate file; a bundled copy is added only
            // for a type that has no recognized file.
            val allFiles = completeMissingDfuFiles(localFiles)
            val filesWithVersionAndDir  = allFiles
                .map {
                    // Manifests are parsed concurrently, with one coroutine per file.
                    async {
                        it.first to getLocalFileVersion(it.first, it.second)
                    }
                }
                .awaitAll()
            Logger.info("All fw files: $filesWithVersionAndDir")
            // Sorts each type's files in ascending order of parsed version. For example, if two
            // stm files parse as A < B, the A file is deleted and B is kept. sortedBy is stable,
            // so when versions tie, the file later in the input survives.
            val result = allFirmwareTypes.mapNotNull { type ->
                val sortedFiles = filesWithVersionAndDir
                    .filter { it.first == type }
                    .sortedBy { it.second.getVersion() }
                // keep only the newest file of each type and delete the older ones
                sortedFiles
                    .dropLast(1)
                    .forEach {
                        it.second.getFile().delete()
                        Logger.info("Deleted file ${it.second.getFile()}")
                    }
                // Never null here, because completeMissingDfuFiles gave every listed type at least
                // one file.
                sortedFiles.lastOrNull()
            }.toMap()
            files = result
            Logger.info("Current files: ${files.values}")
        }
    }

    private suspend fun completeMissingDfuFiles(files: List<Pair<DfuType, File>>): List<Pair<DfuType, File>> {
        return withContext(Dispatchers.IO) {
            // Only types with no local file are copied from resources, in parallel. The copies are
            // placed before the files that were found.
            allFirmwareTypes.minus(files.map { it.first }.toSet())
                .map { type ->
                    async {
                        type to copyRawFileToCache(type)
                    }
                }
                .awaitAll() + files
        }
    }

    private suspend fun copyRawFileToCache(type: DfuType): File {
        return withContext(Dispatchers.IO) {
            val (resId, name) = when (type) {
                DfuType.Stm -> R.raw.stm to "stm"
                DfuType.Nordic -> R.raw.nordic to "nordic"
                DfuType.Bootloader.BootloaderTransition -> R.raw.transition_bootloader to "transition_bootloader"
                DfuType.Bootloader.BootloaderNormal -> R.raw.bootloader to "bootloader"
            }
            // Gives the copy a name that toFirmwareType maps back to the same type. Any existing
            // file with that name is overwritten.
            val fileName = "${name}_local.zip"
            val file = File(getFirmwareFolder(), fileName)
            resourcesManager.openRawResource(resId).use { stream ->
                file.outputStream().use { stream.copyTo(it) }
            }
            file
        }
    }

    private fun getLocalFirmwareFiles(): List<File> = fileManager.listFiles(getFirmwareFolder())
    /**
     * Any failure becomes null, which makes the download filter select no types.
     */
    private suspend fun getFirebaseFirmwareVersion(): FirmwareVersion? = try {
        firebaseFireStoreManager.getLatestFirmwareVersion()
    } catch (e: Exception) {
        Logger.error(e.message)
        null
    }

    private fun getFirmwareFolder(): File = fileManager.getCacheFile("firmwareFiles")

    /**
     * Runs in GlobalScope, so it keeps going after init gives up, and cancelling init's caller
     * does not stop it.
     */
    private fun fetchFwFilesFromFirebase() = GlobalScope.launch(Dispatchers.Main) {
        val firebaseVersion = getFirebaseFirmwareVersion()
        Logger.info("Firebase Firestore versions: $firebaseVersion")
        val filesToUpdate = allFirmwareTypes.filter { type ->
            val fw = firebaseVersion?.versionFor(type)
            val fwVer = fw?.let { firmwareVersionMapper.parseVersion(it) }
            // Selects a type when Firestore has a version for it whose parsed form differs from
            // the local one, including an older version.
            fw != null && fwVer != files[type]?.getVersion()
        }
        Logger.info("Fw files that need updating: $filesToUpdate")

        filesToUpdate.forEach { type ->
            try {
                firebaseStorageManager.downloadFirmware(
                    type.toFirmwareTarget(),
                    firebaseVersion!!.versionFor(type),
                    getFirmwareFolder()
                )
            } catch (e: Exception) {
                // A failed download is logged, and the loop continues with the remaining types.
                Logger.exception(e)
            }
        }
        try {
            // The changelog is fetched only when at least one firmware file was selected.
            if (filesToUpdate.isNotEmpty()) firebaseStorageManager.downloadChangelog(
                getFirmwareFolder()
            )
        } catch (e: Exception) {
            Logger.exception(e)
        }
        Logger.info("Downloaded all needed files")
        // Picks up the downloaded files and deletes superseded ones before readiness is flagged.
        checkLocalFileVersion()
        filesReady = true
    }

    private suspend fun getLocalFileVersion(type: DfuType, file: File): FirmwareUpdateFile {
        return withContext(Dispatchers.IO) {
            val version = try {
                FirmwareVersionMapper2.instance.parseManifest(file.inputStream())
            } catch (e: Exception) {
                Logger.exception(e)
                // A file with an unreadable manifest still gets an entry with the default version,
                // so it stays a candidate.
                FwVersionContainer.createDefault()
            }
            // Converts bytes to MiB; for example, 3,145,728 bytes gives 3.0.
            val sizeMb = runCatching { file.length() / 1024.0 / 1024.0 }.getOrDefault(0.0)
            FirmwareUpdateFile(
                type,
                file,
                version,
                sizeMb,
            )
        }
    }

    suspend fun init() {
        // Must run first so that `files` is assigned before the download filter reads it.
        checkLocalFileVersion()
        fetchFwFilesFromFirebase()
        // Polls 50 times at 100 ms, about 5 s in total. On timeout it only logs, and `files` keeps
        // the result of the first scan until the background job finishes.
        repeat(50) {
            if (filesReady) {
                return
            } else delay(100)
        }
        Logger.error("Timed out downloading files from firebase!")
    }

    companion object
}
