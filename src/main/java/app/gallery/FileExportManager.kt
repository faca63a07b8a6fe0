/*
 * Copies a file to a destination the user picks: a create-document picker request is queued, and a
 * returned URI triggers a byte copy on the IO dispatcher. Failures are logged and shown as a
 * dialog with the caller's error text, while success shows a toast. A null URI ends the export
 * silently.
 */
package app.gallery

import android.net.Uri
import android.widget.Toast
import app.activity.ActivityProvider
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import app.logging.Logger

class FileExportManager(
    private val activityProvider: ActivityProvider,
    private val fileManager: FileManager
) {
    suspend fun exportFile(
        mimeType: String,
        file: File,
        fileName: String,
        errorMessage: String,
        successMessage: String
    ) {
        // Returns once the request is queued; the copy runs later in the callback.
        activityProvider.getManagerRegistry().filePickerManager.enqueueCreate(mimeType, fileName) { uri: Uri? ->
            if (uri != null) {
                // GlobalScope detaches the copy from the caller's scope.
                GlobalScope.launch {
                    onExportFileSelected(file, uri, successMessage, errorMessage)
                }
            }
        }
    }

    private suspend fun onExportFileSelected(file: File, uri: Uri, successMessage: String, errorMessage: String): Job =
        withContext(Dispatchers.IO) {
            // Under a supervisor, a failing child goes to its own handler rather than rethrowing,
            // and the scope waits for it before returning.
            supervisorScope {
                val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
                    // Dialogs are made on the main thread; this handler runs on IO.
                    launch(Dispatchers.Main) {
                        activityProvider.getManagerRegistry().dialogManager.showMessage(message = errorMessage)
                    }
                    Logger.error("Error occured while saving, $throwable ")
                }
                launch(exceptionHandler) {
                    fileManager.outputStreamFromUri(uri) { stream ->
                        stream.write(file.readBytes())
                        stream.flush()
                        stream.close()

                        withContext(Dispatchers.Main) {
                            Toast.makeText(activityProvider.getContext(), successMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
}
