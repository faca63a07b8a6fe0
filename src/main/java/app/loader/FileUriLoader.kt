package app.loader

import android.net.Uri
import java.io.File
import t4.l
import y4.i_2

class FileUriLoader : Loader<Uri, File> {
    override fun load(model: Uri, options: l): File? {
        return if (!model.isFileUri) {
            null
        } else {
            // isFileUri has already ensured path is non-null and starts with a slash.
            File(model.path!!)
        }
    }

    private val Uri.isFileUri: Boolean get() = !i_2.p(this) && (scheme == null || scheme == "file") && path?.startsWith('/') == true && i_2.g(this) != null
}
