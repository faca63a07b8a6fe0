/*
 * Turns a resource id into an android.resource Uri for the app's own package, or returns null when
 * the app has no resource with that id.
 */
package app.loader

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri
import coil.request.Options

class ResourceIdLoader : Loader<Int, Uri> {
    override fun load(model: Int, options: Options): Uri? {
        if (!hasResourceEntry(model, options.context)) {
            return null
        }

        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${options.context.packageName}/$model".toUri()
    }

    /**
     * getResourceEntryName throws NotFoundException for an unknown id, and that case is turned
     * into false.
     */
    private fun hasResourceEntry(id: Int, context: Context): Boolean {
        return try {
            context.resources.getResourceEntryName(id) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }
}
