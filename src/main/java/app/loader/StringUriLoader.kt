package app.loader

import android.net.Uri
import androidx.core.net.toUri
import t4.l

class StringUriLoader : Loader<String, Uri> {
    /**
     * Uri.parse does not validate, so this never returns null.
     */
    override fun load(model: String, options: l): Uri = model.toUri()
}
