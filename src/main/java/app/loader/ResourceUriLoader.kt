/*
 * Rewrites an android.resource Uri of the form package/type/name into package/numeric-id by
 * looking the name up in that package's resources; any other Uri gives null.
 */
package app.loader

import android.content.ContentResolver
import android.net.Uri
import androidx.core.net.toUri
import coil.request.Options

class ResourceUriLoader : Loader<Uri, Uri> {
    override fun load(model: Uri, options: Options): Uri? {
        if (!model.isAndroidResourceUri) {
            return null
        }

        val authority = model.authority ?: ""
        val resources = options.context.packageManager.getResourcesForApplication(authority)

        val (type, name) = model.pathSegments
        val id = resources.getIdentifier(name, type, authority)
        // getIdentifier returns 0 when no such resource exists, so an unknown name throws
        // IllegalStateException here.
        check(id != 0) { "Invalid ${ContentResolver.SCHEME_ANDROID_RESOURCE} URI: $model" }

        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$authority/$id".toUri()
    }

    private val Uri.isAndroidResourceUri: Boolean
        get() = scheme == ContentResolver.SCHEME_ANDROID_RESOURCE && !authority.isNullOrBlank() && pathSegments.size == 2
}
