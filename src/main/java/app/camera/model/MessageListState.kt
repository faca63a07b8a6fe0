/*
 * Groups a message list with its Unleashed and an optional top icon id.
 */
package app.camera.model

import app.unleashed.Unleashed

data class MessageListState(
    val unleashed: Unleashed?,
    val topIcon: Int?,
    val messageList: List<MessageListItem>
)
