/*
 * Builds a card with an uppercase headline label above a single MessageItem filled from a
 * MessageListItem. The item's kind picks the icon, a missing messageText falls back to a string
 * resource, and the button text and action pass straight through. Row taps reach onClick with the
 * same MessageListItem, so the caller knows which item was tapped.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jallalio.unleashed.R
import app.layout.FontWeight
import app.layout.tstarProFontFamily
import app.settings2.MessageSeverity
import app.camera.model.MessageListItem

@Composable
fun SingleMessage(modifier: Modifier = Modifier, messageItem: MessageListItem, onClick: ((MessageListItem) -> Unit)? = null) {
    // Background is applied before padding, so the card colour also fills the 16dp sides and the
    // 8dp top and 16dp bottom padding.
    Column(
        modifier = modifier.background(colorResource(id = R.color.card_background)).padding(
            start = 16.dp,
            top = 8.dp,
            end = 16.dp,
            bottom = 16.dp
        ),
    ) {

        // The label is uppercased at runtime, so the string resource can keep normal casing.
        Text(
            text = stringResource(R.string.message_inbox_live_feedback_title).uppercase(),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .background(colorResource(id = R.color.card_accent_background))
                .padding(
                    horizontal = 4.dp
                )
                .clip(RoundedCornerShape(2.dp)),
            textAlign = TextAlign.Center,
            style = TextStyle(
                color = colorResource(id = R.color.card_accent),
                fontSize = 13.sp,
                fontFamily = tstarProFontFamily(FontWeight.Headline),
                letterSpacing = 1.1.sp
            )
        )

        Spacer(modifier = Modifier.height(8.dp))

        // kind may be null, in which case MessageItem falls back to the info icon.
        val severity: MessageSeverity? = messageItem.kind

        // The wrapping lambda captures messageItem so onClick receives it, and a null onClick
        // turns the tap into a no-op; tint recolours only the icon.
        MessageItem(
            severity = severity, messageText = messageItem.messageText ?: stringResource(
            R.string.message_inbox_live_feedback_description
        ), actionButtonText = messageItem.actionButtonText, action = messageItem.action, textScale = 0.8,  tint = ColorFilter.tint(colorResource(id = R.color.text_layer_icon))
            , onClick = {
            onClick?.invoke(messageItem)
            }
        )
    }
}
