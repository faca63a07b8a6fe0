package app.loader

import android.content.ContentResolver
import android.net.Uri

/**
 * The first segment of the URI's path, or null when the path has none.
 */
internal val Uri.firstPathSegment: String?
    get() = pathSegments.firstOrNull()

/**
 * A file URI into the APK's assets: file:///android_asset/...
 */
internal fun isAssetUri(uri: Uri): Boolean =
    uri.scheme == ContentResolver.SCHEME_FILE && uri.firstPathSegment == "android_asset"
