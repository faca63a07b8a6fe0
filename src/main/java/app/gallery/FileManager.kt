/*
 * Wraps file and content-URI input and output for the gallery, moving blocking work onto the IO
 * dispatcher. The reader helpers open a stream, hand a BufferedReader to the caller's block and
 * close it when the block finishes or throws. URI reads go through openInputStream, which picks
 * the source by scheme. The remaining helpers cover display names, folder listing, cache paths and
 * whole-file text reads and writes.
 */
package app.gallery

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.camera.settings.equalsIgnoreCase
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileManager(private val context: Context) {

    /**
     * Throws IllegalArgumentException for a missing file before opening anything; the block must
     * not keep the reader, since use closes it on return.
     */
    private suspend fun <T> bufferedReaderFromFile(file: File, block: suspend (BufferedReader) -> T): T {
        return withContext(Dispatchers.IO) {
            if (!file.exists())
                throw IllegalArgumentException("File with fileName >${file.name}< missing")

            val fis = FileInputStream(file)
            val reader = BufferedReader(InputStreamReader(fis))
            reader.use { block(it) }
        }
    }

    /**
     * Scheme checks and their exceptions come from openInputStream, so an unsupported or missing
     * URI fails here too.
     */
    suspend fun <T> bufferedReaderFromUri(uri: Uri, block: suspend (BufferedReader) -> T): T {
        return withContext(Dispatchers.IO) {
            val fis = openInputStream(uri)
            val reader = BufferedReader(InputStreamReader(fis))
            reader.use { block(it) }
        }
    }

    /**
     * Gives a name only for a content URI whose query returns a row; file URIs and empty cursors
     * yield null.
     */
    fun getFileName(uri: Uri): String? {
        if (uri.scheme.equalsIgnoreCase("content")) {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst())
                    return it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
        return null
    }

    fun listFiles(folder: File): List<File> {
        // File.listFiles returns null when the folder is not a readable directory, which becomes
        // an empty list.
        return folder.listFiles()?.toList() ?: emptyList()
    }

    fun getCacheFile(relativePath: String): File {
        val file = File(context.cacheDir, relativePath)
        // mkdirs creates the whole relative path as directories, its last segment included, so the
        // returned File is a directory.
        if (!file.exists()) file.mkdirs()
        return file
    }

    suspend fun openInputStream(uri: Uri): InputStream = withContext(Dispatchers.IO) {
        when (uri.scheme) {
            "content" -> context.contentResolver.openInputStream(uri)!!
            "file" -> {
                val file = File(uri.path!!)
                if (!file.exists()) throw IllegalArgumentException("File with uri >$uri< missing")
                file.inputStream()
            }
            else -> throw IllegalArgumentException("Can't resolve uri >$uri< locally")
        }
    }

    suspend fun <T> outputStreamFromUri(uri: Uri, block: suspend (OutputStream) -> T): T {
        return withContext(Dispatchers.IO) {
            val fos = context.contentResolver.openOutputStream(uri)
                ?: throw IllegalArgumentException()
            block(fos)
        }
    }

    suspend fun readFileContent(file: File): String {
        return bufferedReaderFromFile(file) { reader ->
            reader.readText()
        }
    }

    suspend fun saveToFile(file: File, content: String) {
        withContext(Dispatchers.IO) {
            // The false flag truncates any existing content instead of appending.
            val writer = FileWriter(file, false)
            writer.append(content)
            writer.flush()
            writer.close()
        }
    }
}
