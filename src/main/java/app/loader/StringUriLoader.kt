/*
 * Parses a string into a Uri through Uri.parse, without validating it.
 */
package app.loader

import android.net.Uri
import androidx.core.net.toUri
import coil.request.Options

class StringUriLoader : Loader<String, Uri> {
    override fun load(model: String, options: Options): Uri = model.toUri()
}
