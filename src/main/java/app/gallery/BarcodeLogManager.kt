/*
 * Writes one semicolon-separated CSV barcode log per device into the "barcodeLogs" cache folder.
 * Each physical device gets a file keyed by its serial number, while every VirtualCameraController
 * shares one file. logEntry builds a row from the barcode, a timestamp, a status and the source
 * screen, and appendLine adds the header only when it has just created the file. pruneOldLogs
 * rewrites every file, dropping leading entries over a month old.
 */
package app.gallery

import app.barcode.ui.BaseBarcodeViewModel
import app.unleashed.Unleashed
import app.unleashed.VirtualCameraController
import com.jallalio.unleashed.presentation.ui.fragments.main.barcodeManual.BarcodeManualViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.norteTia.NorteTiaViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.barcodeScan.BarcodeScanViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel
import java.io.File
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import timber.log.Timber

class BarcodeLogManager(private val fileManager: FileManager) {

    companion object {}

    enum class BarcodeSource(val label: String) {
        SCAN("SCAN CODE"),
        MANUAL("ENTER CODE"),
        RFID("RFID SCAN"),
        NAMELIST("NAME LIST");

        companion object {
            /**
             * Matches the exact class only, so a subclass or any other view model gives null.
             */
            fun fromViewModel(viewModel: Class<out BaseBarcodeViewModel>) = when (viewModel) {
                BarcodeScanViewModel::class.java -> SCAN
                BarcodeManualViewModel::class.java -> MANUAL
                NorteTiaViewModel::class.java -> RFID
                BarcodeNameListViewModel::class.java -> NAMELIST
                else -> null
            }
        }
    }

    /**
     * title replaces the source label in a row when not null; notes fills the Notes column, empty
     * when null.
     */
    sealed class LogStatus(val title: String?, val notes: String?) {
        class SuccessStatus(success: Boolean) : LogStatus(
            "ENTAGGED SUCCESS", if (success) "Bluetooth barcode scanner" else null
        )

        class FailedStatus(reason: String?) : LogStatus(
            "ENTAGGED FAILED", reason
        )

        class ClearStatus(clear: Boolean) : LogStatus(
            null, if (clear) "CLEAR Barcodes" else null
        )
    }

    // ── Private helpers ───────────────────────────────────────────────

    private fun openLogFile(fileKey: String): Pair<File, Boolean> {
        val fileName = "${fileKey}-barcodeLog.csv"
        val logFile = File(getLogDir(), fileName)
        // createNewFile creates the file if it is absent and returns true only in that case, so
        // the Boolean tells whether a header is still needed.
        return logFile to logFile.createNewFile()
    }

    private fun getLogDir(): File = fileManager.getCacheFile("barcodeLogs")

    private fun getSourceKey(unleashed: Unleashed): String {
        return if (unleashed is VirtualCameraController) {
            "Virtual_Entagged"
        } else {
            unleashed.getSerialNumber()
        }
    }

    private fun currentTimestamp(): String {
        // The "; " inside the pattern splits date and time into separate CSV columns, matching the
        // header.
        return OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'; 'HH:mm:ss"))
    }

    private fun appendLine(fileKey: String, line: String) {
        val (logFile, isNewFile) = openLogFile(fileKey)
        if (isNewFile) logFile.appendText("Barcode;Date;Time;Source/Status;Notes\n")
        logFile.appendText("$line\n")
    }

    fun pruneOldLogs(): Boolean {
        val today = LocalDate.now()

        // A null listing, such as a missing folder, skips pruning.
        getLogDir().listFiles()?.forEach { file ->
            val keptLines = file.readLines()
                .drop(1)                               // skip header
                // Drops leading entries older than a month; everything from the first newer entry on is kept
                .dropWhile { line ->
                    val dateStr = line.split(";").getOrNull(1) ?: return@dropWhile false
                    try {
                        // The date field carries a leading space, hence trim; an entry from the
                        // 10th of one month stays through the 10th of the next and is dropped from
                        // the 11th.
                        LocalDate.parse(dateStr.trim()).plusMonths(1).isBefore(today)
                    } catch (e: DateTimeParseException) {
                        Timber.e(e)
                        false
                    }
                }

            // Each file is rewritten with a fresh header, even when nothing was dropped.
            file.writeText("Barcode;Date;Time;Source/Status;Notes\n" + keptLines.joinToString("\n") + "\n")
        }
        // Returns true whatever happened to the files.
        return true
    }

    fun deleteLog(entagged: Unleashed): Boolean {
        // openLogFile creates the file when absent, so this delete acts on an existing file.
        return openLogFile(getSourceKey(entagged)).first.delete()
    }

    fun getLogFile(entagged: Unleashed): File {
        return openLogFile(getSourceKey(entagged)).first
    }

    // ── Public API ────────────────────────────────────────────────────

    fun logEntry(
        entagged: Unleashed,
        barcode: String,
        sourceViewModel: Class<out BaseBarcodeViewModel>,
        status: LogStatus,
        isApiEntaggedNear: Boolean = false,
    ) {
        val date = currentTimestamp()
        val source = BarcodeSource.fromViewModel(sourceViewModel)
        // For barcode ABC, SuccessStatus(true) and the near flag set, the row reads "ABC; date;
        // time; ENTAGGED SUCCESS (+);Bluetooth barcode scanner;"; with a null title the source
        // label is used, printed as null if the view model has no match.
        val line = "$barcode; $date; ${status.title ?: source?.label}${if (isApiEntaggedNear) " (+)" else ""};${status.notes ?: ""};"
        appendLine(getSourceKey(entagged), line)
        Timber.i("LoggerLog: $line")
    }
}
