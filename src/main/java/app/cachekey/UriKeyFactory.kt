package app.cachekey

import android.content.ContentResolver
import android.net.Uri
import app.request.HeaderBinding
import app.util.CallToActionManager

class UriKeyFactory : CacheKeyFactory<Uri> {

    override fun buildKey(data: Uri, headerBinding: HeaderBinding): String {
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            // Resource URIs also depend on the current configuration.
            "$data-${CallToActionManager.configurationKey(headerBinding.context.resources.configuration)}"
        } else {
            // Other schemes key on the full URI string alone, so configuration changes never alter
            // their keys.
            data.toString()
        }
    }
}
