/*
 * Decides whether EXIF should be read for a given policy and MIME type, and how BitmapTransformer
 * should read an Orientation's rotation.
 */
package image.decode

internal object ExifHelper {

    fun shouldApplyExif(policy: ExifPolicy, mimeType: String?): Boolean = when (policy) {
        // A null or unlisted MIME type, such as image/png, skips EXIF under this policy.
        ExifPolicy.RESPECT_PERFORMANCE -> mimeType != null && mimeType in SUPPORTED_MIME_TYPES
        ExifPolicy.IGNORE -> false
        ExifPolicy.RESPECT_ALL -> true
    }

    /**
     * Only positive values count, so 0 or a negative rotation means no rotation.
     */
    fun hasRotation(orientation: Orientation): Boolean = orientation.rotation > 0

    fun isRotated90(orientation: Orientation): Boolean = orientation.rotation == 90 || orientation.rotation == 270

    private val SUPPORTED_MIME_TYPES =
        setOf(
            "image/jpeg",
            "image/webp",
            "image/heic",
            "image/heif"
        )

}
