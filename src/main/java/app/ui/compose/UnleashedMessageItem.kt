/*
 * Renders one message as a tappable row holding a severity icon and trimmed text, optionally
 * followed by a centred action button. The icon resource is remembered with severity as the key,
 * so it is looked up again only when severity changes. Row taps go to onClick and button taps go
 * to action; each is optional and does nothing when null. textScale only sets letter spacing in
 * sp, and tint only recolours the icon.
 */
package app.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jallalio.unleashed.R
import app.layout.FontWeight
import app.layout.tstarProFontFamily
import app.settings2.MessageSeverity

@Composable
fun MessageItem(
    severity: MessageSeverity?,
    messageText: String,
    actionButtonText: String?,
    action: (() -> Unit)?,
    modifier: Modifier = Modifier,
    textScale: Double = 0.06,
    tint: ColorFilter? = null,
    onClick: (() -> Unit)? = null
) {
    // Icon resource is chosen once per severity
    val icon = remember(severity) {
        mutableStateOf(
            when (severity) {
                // A null severity and CallToAction both reuse the info icon, so only Error and
                // Warning get their own image.
                null -> R.drawable.inbox_item_info
                MessageSeverity.Error -> R.drawable.inbox_item_error
                MessageSeverity.Warning -> R.drawable.inbox_item_warning
                MessageSeverity.Info -> R.drawable.inbox_item_info
                MessageSeverity.CallToAction -> R.drawable.inbox_item_info
            }
        )
    }

    Column(
        modifier = modifier,
        ) {
        // The row is made clickable even when onClick is null; a tap then runs no code.
        Row(modifier = Modifier.fillMaxWidth().clickable {
            onClick?.invoke()
        }, horizontalArrangement = Arrangement.Start) {
            // Weights 0.1 and 0.9 split the row's width one to nine between icon and text; the 8dp
            // start padding sits inside the icon's 24dp size.
            Image(
                painter = painterResource(id = icon.value),
                contentDescription = "message",
                modifier = Modifier
                    .size(24.dp)
                    .padding(
                        start = 8.dp
                    )
                    .weight(0.1f)
                    .align(Alignment.CenterVertically),
                colorFilter = tint
            )

            // Trimming drops leading and trailing whitespace, so "  Saved \n" renders as "Saved"
            // with no blank line throwing off the vertical centring.
            messageText.trim().let {
                // letterSpacing takes textScale directly as sp: the default 0.06 gives 0.06.sp,
                // while SingleMessage passes 0.8 for 0.8.sp.
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(
                            start = 8.dp
                        )
                        .align(Alignment.CenterVertically)
                        .weight(0.9f),
                    textAlign = TextAlign.Start,
                    style = TextStyle(
                        color = colorResource(id = R.color.text_layer_1),
                        fontSize = 16.sp,
                        fontFamily = tstarProFontFamily(FontWeight.REGULAR),
                        letterSpacing = textScale.sp
                    )
                )

            }
        }

        // The spacer and button appear only when actionButtonText is non-null; a non-null text
        // with a null action gives a button whose tap does nothing.
        if (actionButtonText != null) {
            Spacer(modifier = Modifier.height(20.dp))
            UnleashedButton(
                ButtonVariant.AMBER,
                actionButtonText,
                Modifier.align(Alignment.CenterHorizontally)
            ) {
                action?.invoke()
            }
        }

    }
}
