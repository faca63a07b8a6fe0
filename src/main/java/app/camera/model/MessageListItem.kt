/*
 * One message entry: severity, text, optional error code, and an optional button label with its
 * callback.
 */
package app.camera.model

import app.settings2.MessageSeverity

data class MessageListItem(
    val originUuid: String = "N/A",
    val kind: MessageSeverity?,
    val messageText: String?,
    val errorCode: Int? = null,
    val actionButtonText: String? = null,
    val action: (() -> Unit)? = null
)
