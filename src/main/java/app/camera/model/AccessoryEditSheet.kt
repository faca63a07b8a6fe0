/*
 * Sheet model adding a back callback and the id of the accessory to edit.
 */
package app.camera.model

data class AccessoryEditSheet(
    override val uuid: String,
    override val title: String,
    override val onDismiss: (() -> Unit)?,
    override val isVisible: Boolean,
    val onBackAction: (() -> Unit)?,
    val accessoryId: Int,
) : SheetModel
