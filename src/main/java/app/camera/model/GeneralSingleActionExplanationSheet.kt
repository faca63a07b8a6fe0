/*
 * Describes an explanation sheet with screenshots, text and one labelled button, whose optional
 * callback runs on click.
 */
package app.camera.model

import java.io.File

data class GeneralSingleActionExplanationSheet(
    override val uuid: String,
    override val title: String,
    override val onDismiss: (() -> Unit)?,
    override val isVisible: Boolean,
    val screenShots: List<File>,
    val explanationText: String,
    val actionButtonText: String,
    val onActionClicked: (() -> Unit)?,
) : SheetModel
