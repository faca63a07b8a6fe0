/*
 * Stores incoming transfer chunks as files under the app's files directory, one file per device
 * address and payload id, tracked in a concurrent map. appendChunk creates the file on first use
 * and appends each chunk. finalizeTransfer adds a missing EXIF orientation for subtype 0 and hands
 * the file over, while cancelTransfer deletes it. A coroutine started at construction deletes
 * entries still tracked after the timeout, so a transfer must be finalized or cancelled before
 * then.
 */
package transfer

import android.content.Context
import androidx.exifinterface.media.ExifInterface
import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferPayloadContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.logging.Logger
import util.generateRandomString
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class TransferPayloadStorage(private val context: Context) {
    /**
     * Keys come from makeKey, and the map is shared by calling threads and the cleanup coroutine.
     */
    private val files: MutableMap<String, File> = ConcurrentHashMap()

    init {
        // periodically clean image transfer cache; only keys present before the wait are removed
        GlobalScope.launch(Dispatchers.IO) {
            while (true) {
                // Because keys are captured before the delay, an entry lives between one and two
                // timeout periods, roughly 15 to 30 minutes, depending on when it was added.
                val keys = files.keys.toList()
                delay(MAX_TRANSFER_TIME_MS)
                keys.forEach { key ->
                    try {
                        // Timeout removal deletes the file from disk, as cancelTransfer does.
                        files[key]?.delete()
                        files.remove(key)?.also {
                            Logger.info("Transfer file deleted after timeout, ${it.name}")
                        }
                    } catch (ex: Exception) {
                        Logger.error("Not able to clear transfer file after timeout, $ex")
                    }
                }
            }
        }
    }

    fun appendChunk(
        unleashedMacAddress: String,
        platform: Int,
        serialNumber: Int,
        payloadContainer: TransferPayloadContainer,
        bytes: ByteArray
    ): File {
        // Any serial number other than zero throws IllegalArgumentException before anything is
        // written.
        require(serialNumber == 0)
        var output: FileOutputStream? = null
        val key = makeKey(unleashedMacAddress, payloadContainer.getInfoId())
        // Only the first chunk for a key picks the file name, and later chunks reuse the mapped
        // file.
        if (files[key] == null) {
            val folder = File(context.filesDir, unleashedMacAddress)
            folder.mkdirs()
            val filename = when (payloadContainer.info) {
                is TransferImageMetadataContainer ->
                    (payloadContainer.info as TransferImageMetadataContainer).fileName
                else ->
                    Integer.toHexString(platform)
            }
            // Keeping only the last path component places the file inside the device folder. For
            // example, platform 255 with no image metadata gives base name ff and a file
            // ff_<suffix>.jpg.
            val baseName = File(filename.toString()).name
            val outputFile = File(folder, "${baseName}_" + generateRandomString(4) + ".jpg")
            files[key] = outputFile
        }

        try {
            // Append mode makes successive calls concatenate chunks. Write failures are only
            // logged, so the file is returned even if this chunk was lost.
            output = FileOutputStream(files[key], true)
            output.write(bytes)
        } catch (e: FileNotFoundException) {
            Logger.exception(e)
        } catch (e: IOException) {
            Logger.exception(e)
        } finally {
            try {
                output?.flush()
                output?.close()
            } catch (e: IOException) {
                Logger.exception(e)
            }
        }
        return files[key]!!
    }

    fun cancelTransfer(unleashedMacAddress: String, payloadContainer: TransferPayloadContainer) {
        val key = makeKey(unleashedMacAddress, payloadContainer.getInfoId())

        if (files[key] != null) {
            // Removing and deleting discards the partial file, and an unknown key is only logged.
            files.remove(key)?.delete()
        } else {
            Logger.info("cancelTransfer outputFile == null. Mac %s thumbId %x", unleashedMacAddress, payloadContainer.getInfoId())
        }
    }

    fun finalizeTransfer(unleashedMacAddress: String, transferPayloadContainer: TransferPayloadContainer): File? {
        val key = makeKey(unleashedMacAddress, transferPayloadContainer.getInfoId())
        // Subtype 0 requires an existing file. Other subtypes skip the EXIF step and return
        // whatever the map held, possibly null.
        if (files[key] == null && transferPayloadContainer.getInfoSubtype() == 0) {
            Logger.error("finalizeTransfer outputFile == null. Mac %s thumbId %x", unleashedMacAddress, transferPayloadContainer.getInfoId())
        } else {
            if (transferPayloadContainer.getInfoSubtype() == 0) {
                try {
                    val info = transferPayloadContainer.info
                    val metadata: TransferImageMetadataContainer? =
                        if (info is TransferImageMetadataContainer) {
                            info
                        } else {
                            null
                        }
                    val exif = ExifInterface(files[key]!!)
                    // Orientation from image metadata is written only when the file has none, and
                    // saveAttributes rewrites the file in place.
                    if (exif.getAttribute(ExifInterface.TAG_ORIENTATION) == null) {
                        exif.setAttribute(
                            ExifInterface.TAG_ORIENTATION,
                            metadata?.orientation?.toString()
                        )
                        exif.saveAttributes()
                    }
                } catch (e: IOException) {
                    Logger.exception(e)
                }
            }
            // The file is dropped from tracking but not deleted, so the caller owns it and the
            // timeout cleanup no longer touches it.
            return files.remove(key)
        }
        return null
    }

    fun readBytes(file: File): ByteArray {
        // The buffer is sized from file.length() converted to Int and is filled by a single read
        // call.
        val cropBuffer = ByteArray(file.length().toInt())
        val inputStream = BufferedInputStream(FileInputStream(file))
        inputStream.read(cropBuffer, 0, cropBuffer.size)
        inputStream.close()
        return cropBuffer
    }

    private fun makeKey(mac: String, infoId: Int) = mac + infoId

    companion object {
        // wait for 15 minutes before deleting the image downloaded in the transfer process and stored in cache
        private const val MAX_TRANSFER_TIME_MS = 900_000L
    }
}
