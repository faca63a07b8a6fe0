/*
 * Shoot modes, each with an integer code equal to its declaration position.
 */
package app.camera.settings

enum class ShootMode(val code: Int) {
    Control(0),
    Gallery(1),
    PrepareControl(2),
    PrepareGallery(3),
    AttemptControl(4),
    AttemptGallery(5)
}
