/*
 * Flip flag and rotation in degrees for a bitmap; DEFAULT means neither flipped nor rotated.
 */
package image.decode

internal class Orientation(
    val isFlipped: Boolean,
    val rotation: Int
) {
    companion object {
        @JvmField
        internal val DEFAULT = Orientation(false, 0)
    }
}
