/*
 * Renders the messages of one device from a flow of per-device message groups, either as a lazily
 * composed scrolling list or as a plain column that composes every item at once. Both variants
 * collect the flow into state and pick the first group whose device equals the one passed in. They
 * order and trim its messages the same way, then center them vertically between two weighted
 * spacers. A click on a message is reported with the device and that message, and is ignored when
 * no handler is given.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.unleashed.Unleashed as Device

import kotlinx.coroutines.flow.Flow

import app.camera.model.MessageListItem as Message
import app.camera.model.MessageListState as MessageGroup

import app.layout.FontWeight
import app.layout.tstarProFontFamily

@Composable
fun ScrollableMessageList(
    unleashed: Device,
    messageListFlow: Flow<List<MessageGroup>>,
    modifier: Modifier = Modifier,
    headerVisible: Boolean = true,
    maxItems: Int = -1,
    onItemClick: ((Device, Message) -> Unit)? = null
) {
    // The initial empty list means the first frame shows neither header nor items until the flow
    // emits.
    val messages by messageListFlow.collectAsState(initial = emptyList())

    Column(
        modifier = modifier
    ) {
        // This checks the group list for any device, not the selected device's messages, so the
        // header can appear above an empty list.
        if (headerVisible && messages.isNotEmpty()) {
            showHeader()
            Spacer(
                modifier = Modifier.height(8.dp),
            )
        }

        // This spacer and the one after the list share the leftover height equally, keeping the
        // list vertically centered.
        Spacer(modifier = Modifier.weight(1f))

        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Highest kind code first, limited to maxItems when it is positive
            val messageList = messages.firstOrNull { it.unleashed == unleashed }?.messageList
                ?.sortedByDescending {
                    // A null kind compares below any code, so descending order puts messages
                    // without a kind last.
                    it.kind?.code
                }
                ?.take(if (maxItems > 0) maxItems else Int.MAX_VALUE)
                ?: emptyList()

            // At this point the list holds at most maxItems entries. Zero and the default -1 both
            // mean no limit, so with maxItems 3 and five messages only the three highest codes are
            // shown.
            items(messageList) { message ->
                MessageItem(
                    severity = message.kind,
                    messageText = message.messageText ?: stringResource(2131886111),
                    actionButtonText = message.actionButtonText,
                    action = message.action,
                    onClick = {
                        onItemClick?.invoke(unleashed, message)
                    }
                )
            }
        }
        Spacer(modifier = Modifier.weight(1f))

        Spacer(modifier = Modifier.height(16.dp))
    }
}

@Composable
fun StaticMessageList(
    unleashed: Device,
    messageListFlow: Flow<List<MessageGroup>>,
    modifier: Modifier = Modifier,
    headerVisible: Boolean = true,
    maxItems: Int = -1,
    onItemClick: ((Device, Message) -> Unit)? = null
) {
    val messages by messageListFlow.collectAsState(initial = emptyList())

    Column(
        modifier = modifier
    ) {
        if (headerVisible && messages.isNotEmpty()) {
            showHeader()
            Spacer(
                modifier = Modifier.height(8.dp),
            )
        }

        Spacer(modifier = Modifier.weight(1f))

        // Highest kind code first, limited to maxItems when it is positive
        val messageList = messages.firstOrNull { it.unleashed == unleashed }?.messageList
            ?.sortedByDescending {
                it.kind?.code
            }
            ?.take(if (maxItems > 0) maxItems else Int.MAX_VALUE)

        // When no group matches the device the list is null and nothing is emitted, while the
        // weighted spacers still split the height. Messages without text fall back to a shared
        // string resource.
        messageList?.forEach { message ->
            MessageItem(
                severity = message.kind,
                messageText = message.messageText ?: stringResource(2131886111),
                actionButtonText = message.actionButtonText,
                action = message.action,
                onClick = {
                    onItemClick?.invoke(unleashed, message)
                }
            )
        }

        Spacer(modifier = Modifier.weight(1f))
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Being an extension on ColumnScope lets the header call align to center itself horizontally.
 */
@Composable
private fun ColumnScope.showHeader() {
    // The background is applied before the padding, so the 4 dp side padding is also filled with
    // the background color.
    Text(
        text = stringResource(2131886115).uppercase(),
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .background(colorResource(2131034149))
            .padding(horizontal = 4.dp)
            .clip(RoundedCornerShape(2.dp)),
        textAlign = TextAlign.Center,
        style = TextStyle(
            color = colorResource(2131034148),
            fontSize = 13.sp,
            fontFamily = tstarProFontFamily(FontWeight.Headline),
            letterSpacing = 1.1.sp
        )
    )
}
