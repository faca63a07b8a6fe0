/*
 * Holds a dialog's reason and texts; title and button texts default to null.
 */
package app.camera.model

data class DialogDataHolder(
    val title: String? = null,
    val reason: DialogReason,
    val message: String?,
    val positiveBtnText: String? = null,
    val negativeBtnString: String? = null
)
