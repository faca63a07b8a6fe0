/*
 * Describes an explanation sheet with screenshots, text and two labelled buttons. Each button has
 * its own optional callback, and SheetModel supplies the title, visibility and dismissal.
 */
package app.camera.model

import java.io.File

data class GeneralDoubleActionExplanationSheet(
    override val uuid: String,
    override val title: String,
    override val onDismiss: (() -> Unit)?,
    override val isVisible: Boolean,
    val screenShots: List<File>,
    val explanationText: String,
    val leftButtonText: String,
    val rightButtonText: String,
    val onLeftAction: (() -> Unit)?,
    val onRightAction: (() -> Unit)?
) : SheetModel
