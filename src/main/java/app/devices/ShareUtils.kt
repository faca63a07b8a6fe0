package app.devices

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Offers files to other apps through the system share sheet. The files are handed out as
 * content URIs of the app's FileProvider (authority: package name + ".fileprovider").
 */
object ShareUtils {

    fun shareFile(activity: Activity, mimeType: String, file: File) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Shares several files in one go; nothing happens without an activity or files. */
    fun shareFiles(activity: Activity?, mimeType: String, vararg files: File) {
        if (activity == null || files.isEmpty()) return
        val uris = files.mapTo(ArrayList<Uri>()) {
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", it)
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType(mimeType)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
