/*
 * Wraps Firebase Storage for this app: it downloads assets (changelog, firmware zips, wr1 JSON
 * files, screenshots) from the "latest_assets" folder and uploads log files to "androidLogs". Each
 * Firebase Task is turned into a suspend call by resuming a cancellable coroutine from the Task's
 * success or failure listener, on Dispatchers.IO. Public download methods build a file name, pass
 * it to downloadAssetFile and then to downloadFile, and store the result in the caller's
 * directory. Uploads either send an existing file or first write text to a cache file and send
 * that.
 */
package app.storage

import android.content.Context
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.logging.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FirebaseStorageManager(private val context: Context) {
    private val storage = FirebaseStorage.getInstance()
    private val storageReference = storage.reference

    /**
     * Downloads a file from Firebase Storage.
     *
     * @param storageFile    Firebase Storage reference.
     * @param fileToStore    Where to save a file.
     * @param continueDownloadOnCoroutineCancel if continue download in background if user cancel suspendCancellableCoroutine.
     */
    private suspend fun downloadFile(storageFile: StorageReference, fileToStore: File, continueDownloadOnCoroutineCancel: Boolean): File = withContext(Dispatchers.IO) {
        // The coroutine resumes only from the Task listeners, so the caller stays suspended until
        // Firebase reports a result. A failure reaches the caller as an IllegalStateException that
        // wraps the Firebase exception's text.
        suspendCancellableCoroutine { continuation ->
            Logger.debug("Downloading file ${storageFile.path}")

            val task = storageFile
                .getFile(fileToStore)
                .addOnSuccessListener {
                        Logger.debug("Downloaded '${storageFile.name}'")
                        continuation.resume(fileToStore)
                    }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(
                        IllegalStateException("Getting '${storageFile.path}' from FirebaseStorage failed, cause: $exception ")
                    )
                }

            // When continueDownloadOnCoroutineCancel is true, the Task keeps writing to
            // fileToStore after the caller is cancelled, and its later result is ignored.
            continuation.invokeOnCancellation {
                if (continueDownloadOnCoroutineCancel.not()) task.cancel()
            }
        }
    }

    /**
     * Resolves the path assetName/fileName from the bucket root, e.g.
     * "latest_assets/changelog.md".
     */
    private suspend fun downloadAssetFile(assetName: String, fileName: String, fileToStore: File, continueDownloadOnCoroutineCancel: Boolean): File = withContext(Dispatchers.IO) {
        val assetStorageReference = storageReference.child(assetName).child(fileName)
        return@withContext downloadFile(assetStorageReference, fileToStore, continueDownloadOnCoroutineCancel)
    }

    /**
     * Writes contents to cacheDir/logs under the zip name with ".zip" replaced by ".txt", e.g.
     * "log1.zip" becomes "log1.txt". Any exception is logged and gives null instead of being
     * thrown.
     */
    private suspend fun generateExplanationFile(contents: String, zipName: String): File? {
        return withContext(Dispatchers.IO) {
            try {
                val path = File(context.cacheDir, "logs")
                val logName = zipName.replace(".zip", ".txt")
                val file = File(path, logName)
                val writer = FileWriter(file)
                writer.append(contents)
                writer.flush()
                writer.close()
                Logger.debug("New File is generated ==> $logName")
                return@withContext file
            } catch (e: Exception) {
                Logger.exception(e, "Exception in generateFile $zipName")
            }
            return@withContext null
        }
    }

    suspend fun downloadChangelog(dir: File, continueDownloadOnCoroutineCancel: Boolean = true): File {
        return downloadAssetFile("latest_assets", "changelog.md", File(dir, "changelog.md"), continueDownloadOnCoroutineCancel)
    }

    suspend fun downloadFirmware(firmwareType: FirmwareType, firmwareVersion: String, dir: File, continueDownloadOnCoroutineCancel: Boolean = true): File {
        // The remote object name and the local name are the same, e.g. STM with version "1.2"
        // gives "stm 1.2.zip".
        val fileName = "${firmwareType.value} $firmwareVersion.zip"
        return downloadAssetFile("latest_assets", fileName, File(dir, fileName), continueDownloadOnCoroutineCancel)
    }

    /**
     * Lists only the items directly in latest_assets/screenshots. Sub-folders come back as
     * prefixes and are not included.
     */
    private suspend fun getFirebaseScreenshots(): List<StorageReference> = withContext(Dispatchers.IO) {
        return@withContext suspendCancellableCoroutine { continuation ->
            storageReference.child("latest_assets")
                .child("screenshots")
                .listAll()
                .addOnSuccessListener { continuation.resume(it.items) }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(
                        IllegalStateException("Getting list of screenshots from FirebaseStorage failed, cause: $exception ")
                    )
                }
        }
    }

    suspend fun getLatestScreenshots(currentScreenshots: List<File>, dir: File): List<File> = withContext(Dispatchers.IO) {
        // Matching is by name only, so a local file with the same name is never downloaded again,
        // even if the remote copy has changed.
        val screenshotsToDownload = getFirebaseScreenshots().filter { firebaseScreenshot ->
            currentScreenshots.none {
                it.name == firebaseScreenshot.name
            }
        }
        // Downloads run one after another. If one fails, the exception ends the whole call, and
        // files already saved stay in dir.
        return@withContext screenshotsToDownload.map {
            downloadFile(it, File(dir, it.name), true)
        }
    }

    /**
     * For example, version "3" gives "wr1_json 3.json", both remotely and in dir.
     */
    suspend fun downloadWr1Json(wr1JsonVersion: String, dir: File, continueDownloadOnCoroutineCancel: Boolean = true): File {
        val fileName = "wr1_json $wr1JsonVersion.json"
        return downloadAssetFile("latest_assets", fileName, File(dir, fileName), continueDownloadOnCoroutineCancel)
    }

    /**
     * The value is the file-name prefix used by downloadFirmware, so it must match the remote
     * naming.
     */
    enum class FirmwareType(val value: String) {
        BOOTLOADER("bootloader"),
        NORDIC("nordic"),
        STM("stm"),
        BOOTLOADER_TRANSITION("transition_bootloader");
    }

    /**
     * If writing the text file fails, nothing is uploaded and the call returns without an error.
     * The upload is named after the generated .txt file.
     */
    suspend fun uploadLogExplanationToFirebase(contents: String, logZipName: String, logType: LogType) {
        generateExplanationFile(contents, logZipName)?.let { file ->
            uploadLogsToFirebase(file.name, file, logType)
        }
    }

    suspend fun uploadLogsToFirebase(logName: String, logFile: File, logType: LogType) {
        withContext(Dispatchers.IO) {
            // A missing file is logged and rethrown as IllegalStateException before any Firebase
            // work starts.
            val stream = try {
                logFile.inputStream()
            } catch (e: FileNotFoundException) {
                IllegalStateException("Can't open stream for file ${logFile.absolutePath}", e)
                    .also(Logger::logException)
                    .let { throw it }
            }
            // Only LogType.CRASH goes to CrashLogs. Every other type goes to SharedLogs.
            val firebaseFolder = if (logType == LogType.CRASH) {
                "androidLogs/CrashLogs/"
            } else {
                "androidLogs/SharedLogs/"
            }
            val reference = storage.getReference("$firebaseFolder$logName")

            return@withContext suspendCancellableCoroutine { continuation ->
                val uploadTask = reference.putStream(stream)
                    .addOnSuccessListener {
                        continuation.resume(Unit)
                    }
                    .addOnFailureListener { e ->
                        IllegalStateException("Failure uploading stream for file ${logFile.absolutePath}", e)
                            .also(Logger::logException)
                            .also(continuation::resumeWithException)
                    }

                // Unlike downloads, an upload is always cancelled together with the calling
                // coroutine.
                continuation.invokeOnCancellation {
                    uploadTask.cancel()
                }
            }
        }
    }

    companion object
}
