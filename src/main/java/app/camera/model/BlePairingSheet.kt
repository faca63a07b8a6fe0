/*
 * Sheet model with two labeled buttons, each with an optional callback, on top of the common sheet
 * fields.
 */
package app.camera.model

data class BlePairingSheet(
    override val uuid: String,
    override val title: String,
    override val onDismiss: (() -> Unit)?,
    override val isVisible: Boolean,
    val leftButtonText: String,
    val rightButtonText: String,
    val onLeftAction: (() -> Unit)?,
    val onRightAction: (() -> Unit)?,
) : SheetModel
