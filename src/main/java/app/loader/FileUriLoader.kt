/*
 * Turns a Uri into a File for its path, or returns null when the Uri is not an absolute local file
 * path.
 */
package app.loader

import android.net.Uri
import java.io.File
import coil.request.Options

class FileUriLoader : Loader<Uri, File> {
    override fun load(model: Uri, options: Options): File? {
        return if (!model.isFileUri) {
            null
        } else {
            File(model.path!!)
        }
    }

    /**
     * A Uri with no scheme counts as a file path, the same as one with the "file" scheme.
     */
    private val Uri.isFileUri: Boolean get() = !isAssetUri(this) && (scheme == null || scheme == "file") && path?.startsWith('/') == true && firstPathSegment != null
}
