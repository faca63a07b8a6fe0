/*
 * Runs system file-picker and create-document requests one at a time through a single
 * activity-result launcher. Each enqueue call queues an intent with its callback, then launchNext
 * starts the head only when nothing is showing. When a result arrives, deliverResult removes that
 * head, invokes its callback and starts the next request. The context must be a ComponentActivity,
 * and the launcher is registered during construction.
 */
package app.gallery

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.util.LinkedList
import java.util.Queue
import app.logging.Logger

class FilePickerLauncher(
    private val activity: Context
) {

    // Pending picker intents with their result callbacks; only one picker runs at a time
    private val pickerQueue: Queue<Pair<Intent, ((Uri?) -> Unit)?>> = LinkedList()
    /**
     * True from a launch until its result arrives, so at most one picker is open.
     */
    private var isQueueRunning = false

    private val launcher: ActivityResultLauncher<Intent> =
        (activity as ComponentActivity).registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // A cancelled picker carries no data URI, so the callback receives null.
            Logger.writer.log("Picker returned result, isResultNull ${it.data?.data == null}")
            deliverResult(it.data?.data)
        }

    private fun deliverResult(uri: Uri?) {
        Logger.writer.log("Got the result from file picker $uri")
        // The head stays queued while its picker is open, so poll removes exactly the request
        // being answered.
        pickerQueue.poll().second?.invoke(uri)
        isQueueRunning = false
        launchNext()
    }

    private fun launchNext() {
        if (!isQueueRunning && pickerQueue.isNotEmpty()) {
            isQueueRunning = true
            Logger.writer.log("Launching the file picker ${pickerQueue.peek()?.first}")
            // peek leaves the entry in place until deliverResult consumes it.
            launcher.launch(pickerQueue.peek()?.first)
        } else {
            Logger.writer.warn("queue run request not successful, isQueueRunning $isQueueRunning, current queue size ${pickerQueue.size}")
        }
    }

    fun enqueuePick(desiredType: String, pickerTitle: String, callback: ((Uri?) -> Unit)?) {
        Logger.writer.log("File picker requested for type $desiredType")
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = desiredType
        }
        // The chooser shows pickerTitle above the apps able to handle the content type.
        val chooserIntent = Intent.createChooser(intent, pickerTitle)
        pickerQueue.add(Pair(chooserIntent, callback))
        Logger.writer.log("file picker request added to the queue, the queue size $pickerQueue")

        launchNext()
    }

    fun enqueueCreate(desiredType: String, title: String, callback: ((Uri?) -> Unit)?) {
        // title becomes the suggested document name; CATEGORY_OPENABLE limits results to URIs that
        // can be opened as streams.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = desiredType
            putExtra(Intent.EXTRA_TITLE, title)
        }
        pickerQueue.add(Pair(intent, callback))
        launchNext()
    }
}
