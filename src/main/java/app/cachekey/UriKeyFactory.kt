/*
 * Keys a URI by its string form, but android.resource URIs also get a suffix that configurationKey
 * builds from the context's current configuration.
 */
package app.cachekey

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options

class UriKeyFactory : CacheKeyFactory<Uri> {

    override fun buildKey(data: Uri, headerBinding: Options): String {
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            // Resource URIs also depend on the current configuration.
            "$data-${configurationKey(headerBinding.context.resources.configuration)}"
        } else {
            data.toString()
        }
    }
}
