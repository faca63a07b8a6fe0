/*
 * Keeps the app log in rotating .txt files under the cache "logs" directory and packs them for
 * upload. Lines reach the files through appendLog, which creates or reuses a file on first use,
 * appends, and rotates once the file passes FILE_SIZE_LIMIT, after which the five newest files are
 * kept. The logFile field is the shared state, and writeDeviceInfo, buildUploadArchive and
 * logNewSession only log an error until it is set. An upload appends device details, merges all
 * files oldest first into output.txt, zips that under a name built from time, device and the
 * enabled device's address, and hands it to firebaseStorageManager.
 */
package app.logging

import android.os.Build
import android.util.Log
import app.devices.UnleashedManager
import app.gallery.FileManager
import app.storage.FirebaseStorageManager
import app.storage.LogType
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

class FileLoggingManager(
    private val sessionId: String,
    private val fileManager: FileManager,
    private val mainRepository: UnleashedManager,
    private val firebaseStorageManager: FirebaseStorageManager,
    private val logHelper: LogHelper
) {

    /**
     * The file currently appended to; null until createLogFile assigns it, and replaced on each
     * rotation.
     */
    private var logFile: File? = null

    /**
     * Appends the device, app version and one line per paired device through appendLog, each with
     * a Throwable so a stack trace is included; any exception is only reported to Logcat.
     */
    private fun writeDeviceInfo() {
        if (logFile != null) {
            try {
                logHelper.formatLogLine(
                    Log.INFO,
                    "deviceInfo",
                    logHelper.deviceInfo(),
                    Throwable("deviceInfo")
                ).let {
                    appendLog(it)
                }
                logHelper.formatLogLine(
                    Log.INFO,
                    "appInfo",
                    logHelper.getAppVersion(),
                    Throwable("appInfo")
                ).let {
                    appendLog(it)
                }

                logHelper.listPairedDevices().forEach {
                    logHelper.formatLogLine(
                        Log.INFO,
                        "Paired Unleashed",
                        it,
                        Throwable("Paired Unleashed")
                    ).let {
                        appendLog(it)
                    }
                }
            } catch (ex: Exception) {
                Log.e(TAG, "Error while logging into file : $ex")
            }
        } else {
            Log.e(TAG, "Generated file is null!")
        }
    }

    /**
     * Orders files oldest first by modification time; listLogFiles reverses the result to get
     * newest first.
     */
    private class LastModifiedComparator : Comparator<File> {
        override fun compare(a: File, b: File): Int = a.lastModified() compareTo b.lastModified()
    }

    private fun deleteOldFiles() {
        val logFiles = listLogFiles()
        // Keeps only 5 most recent log files
        if (logFiles.size > 5) {
            // With seven files, drop(5) yields the two oldest, and those are deleted.
            for (i in logFiles.drop(5)) {
                i.delete()
            }
        }
    }

    private fun createLogFile() {
        try {
            val timestamp = SimpleDateFormat("yyyy-MM-dd-kk-mm-ss", Locale.getDefault())
                .format(Date())
            val fileName = "$timestamp.txt"
            val logDir = getLogsDirectory()
            val logFiles = listLogFiles()
            logFile = if (logFiles.isNotEmpty() && logFiles[0].length() < FILE_SIZE_LIMIT) {  // Reuse the newest file while it is below the size limit
                File(logFiles[0].path)
            } else {
                // Reached when there is no log file yet or the newest is at least FILE_SIZE_LIMIT
                // bytes, e.g. 300,000, so a new file named from the current time is started.
                File(logDir, fileName)
            }
            logFile?.let { file ->
                Log.d(TAG, "Generated file: ${file.absolutePath}")
                // logFile is already assigned at this point, so a tree that forwards to appendLog,
                // such as DedupingTree, writes these lines into the chosen file instead of calling
                // createLogFile again.
                Timber.Forest.run {
                    d(
                        "App Info: Version Code %s flavor %s build %s version %s",
                        3020690,
                        "unleashed",
                        "release",
                        "3.2.6"
                    )
                    d(
                        "Phone info: brand: %s Manufacturer: %s Model: %s Board: %s SDK %d Android %s",
                        Build.BRAND,
                        Build.MANUFACTURER,
                        Build.MODEL,
                        Build.BOARD,
                        Build.VERSION.SDK_INT,
                        Build.VERSION.RELEASE
                    )
                }

            }
        } catch (e: Exception) {
            // A failure before the assignment leaves logFile at its previous value.
            e.printStackTrace()
        }
    }

    /**
     * Called by appendLog once the file is over the limit: createLogFile then sees an oversized
     * newest file and starts a new one, and deleteOldFiles trims the set to five.
     */
    private fun rotateLogs() {
        createLogFile()
        deleteOldFiles()
    }

    private fun getLogsDirectory(): File {
        return fileManager.getCacheFile("logs")
    }

    // Log files, newest first
    private fun listLogFiles(): List<File> =
        fileManager
            .listFiles(getLogsDirectory())
            .filter { it.name.endsWith(".txt") && !it.name.contains("output") }
            .let {
                // Names containing "output" were filtered out above, so the merged output.txt is
                // never counted, deleted or merged into itself.
                it.sortedWith((LastModifiedComparator()))
            }
            .asReversed()

    /**
     * Concatenates every log file, oldest first, into output.txt and overwrites any earlier copy;
     * with no log files the output is empty.
     */
    private fun mergeLogFiles(): File {
        val target = getLogsDirectory()
        val logFiles = listLogFiles()
        val outputName = "output.txt"
        val out = File(target, outputName)
        val fw = FileWriter(out, false)
        // i runs from 1 to size and indexes size - i, walking the newest-first list backwards: for
        // three files the indices are 2, 1, 0.
        for (i in 1..logFiles.size) {
            val txtFile = logFiles[logFiles.size - i]
            val bf = BufferedReader(FileReader(txtFile.path))
            var line = bf.readLine()
            while (line != null) {
                fw.append(line).append("\n")
                line = bf.readLine()
            }
            bf.close()
        }
        fw.flush()
        fw.close()
        return out
    }

    /**
     * Returns the archive name and zipped file, or null when logFile is unset or an IOException
     * occurs; other exceptions reach the caller.
     */
    private fun buildUploadArchive(): Pair<String, File>? {
        if (logFile != null) {
            try {
                // Device info is appended first so that it is part of the merged output.
                writeDeviceInfo()
                val output: File = mergeLogFiles()

                val timestamp = SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS", Locale.getDefault())
                    .format(Date())
                // Spaces in the device and model names become underscores, and the enabled
                // device's address ends the name before ".zip".
                val name = "${timestamp}_${Build.DEVICE.replace(" ", "_")}_" +
                        "${Build.MODEL.replace(" ", "_")}_${mainRepository.selectEnabledUnleashed().getAddress()}.zip"
                return name to output.zip("<ZIP_PASSWORD>")
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        } else {
            Log.e(TAG, "File == null")
        }
        return null
    }


    /**
     * Logs through Timber rather than appendLog directly, so the line reaches every planted tree;
     * the Throwable adds a stack trace.
     */
    fun logNewSession() {
        if (logFile != null) {
            val sessionMessage = " SessionID: $sessionId"
            Timber.i(Throwable("New Session"), "New Session%s", sessionMessage)
        } else {
            Log.e(TAG, "Generated file is null!")
        }

    }

    /**
     * Each call reruns createLogFile, which moves to a new file if the newest one is at or above
     * the limit.
     */
    fun ensureLogFile() = createLogFile()

    /**
     * Each message is preceded by a newline, and the file is opened and closed on every call.
     */
    fun appendLog(message: String) {
        try {
            // Lazy creation lets trees log before ensureLogFile has been called.
            if (logFile == null) createLogFile()

            logFile?.run {
                val fw = FileWriter(this, true)
                fw.append("\n").append(message)
                fw.flush()
                fw.close()

                // The size is checked after writing, so a file can exceed FILE_SIZE_LIMIT by one
                // message before it rotates.
                if (length() > FILE_SIZE_LIMIT) rotateLogs()

            } ?: Log.e(TAG, "Generated file is null!")

        } catch (ex: Exception) {
            // Errors go to Logcat, not Timber, so they are not sent back through trees that call
            // appendLog.
            Log.e(TAG, "Error while logging into file : $ex")
        }
    }

    /**
     * Uploads the given text under fileName and logType; no log files are read here.
     */
    suspend fun uploadArchive(logType: LogType, fileName: String, text: String) {
        firebaseStorageManager.uploadLogExplanationToFirebase(text, fileName, logType)
    }

    suspend fun uploadLogsToFirebase(logType: LogType): String {
        // The !! throws NullPointerException when buildUploadArchive returns null, so a missing
        // log file or an IOException surfaces here.
        val (dir, archive) = buildUploadArchive()!!
        firebaseStorageManager.uploadLogsToFirebase(dir, archive, logType)
        val loggerFormat: String
        // After the upload, app and phone details are logged again through every planted tree.
        Timber.Forest.run {
            loggerFormat =
                "App Info: Version Code %s flavor %s build %s version %s"
            d(
                loggerFormat,
                3020690,
                "unleashed",
                "release",
                "3.2.6"
            )
            d(
                "Phone info: brand: %s Manufacturer: %s Model: %s Board: %s SDK %d Android %s",
                Build.BRAND,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.BOARD,
                Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE
            )
        }

        // dir holds the archive file name from buildUploadArchive, not a directory.
        return dir
    }



    companion object {
        private const val TAG = "FileLoggingManager"

        /**
         * Size in bytes above which appendLog rotates, and below which createLogFile reuses the
         * newest file.
         */
        private const val FILE_SIZE_LIMIT = 256_000L
    }
}
