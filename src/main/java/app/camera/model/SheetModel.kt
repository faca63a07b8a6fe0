/*
 * Common fields of every sheet model: id, title, visibility and dismiss callback.
 */
package app.camera.model

interface SheetModel {
    val uuid: String
    val title: String
    val isVisible: Boolean
    val onDismiss: (() -> Unit)?
}
