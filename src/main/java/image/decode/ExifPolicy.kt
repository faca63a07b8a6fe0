/*
 * Chooses when EXIF orientation is read: never, only for the MIME types ExifHelper lists, or
 * always.
 */
package image.decode

internal enum class ExifPolicy {
    IGNORE,
    RESPECT_PERFORMANCE,
    RESPECT_ALL
}
