/*
 * Lists three action kinds, each carrying its own name as value.
 */
package app.camera.encoding

enum class TryToAction(val value: String) {
    TryToEnableGallery("TryToEnableGallery"),
    TryToEnableControl("TryToEnableControl"),
    TryToPairBLEGPSCamera("TryToPairBLEGPSCamera");
}
