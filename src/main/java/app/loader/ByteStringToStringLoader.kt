/*
 * Converts an OkHttp HttpUrl to its string form and ignores the options.
 */
package app.loader

import coil.request.Options
import okhttp3.HttpUrl

class ByteStringToStringLoader : Loader<HttpUrl, String> {
    override fun load(model: HttpUrl, options: Options): String = model.toString()
}
