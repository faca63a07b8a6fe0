/*
 * Draws a 32 dp rounded bar showing a camera's connection state as a coloured dot, followed by its
 * name in upper case. The state and the name come in as lambdas and are called inside the Row's
 * content, so both are read while that content composes. The dot's colour is picked from three
 * colour resources according to the state. The name is kept to one line and gets whatever width
 * the dot leaves.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.material.Text
import androidx.compose.ui.draw.clip
import com.jallalio.unleashed.R
import app.layout.FontWeight2
import app.layout.dpToSp
import app.layout.geomanistFontFamily
import bluetooth.ConnectionState

@Composable
fun GalleryCameraInfoBar(
    connectionStateProvider: () -> ConnectionState,
    nameProvider: () -> String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(colorResource(id = R.color.commandMenuBackground))
    ) {
        // CONNECTED uses the connected colour, SERVICE_DISCOVERY and INITIALIZING share the
        // loading colour, and every other state shows as disconnected.
        val color = when(connectionStateProvider()) {
            ConnectionState.CONNECTED ->
                colorResource(id = R.color.connectionIndicatorConnected)

            ConnectionState.SERVICE_DISCOVERY,
            ConnectionState.INITIALIZING ->
                colorResource(id = R.color.connectionIndicatorLoading)

            else ->
                colorResource(id = R.color.connectionIndicatorDisconnected)
        }

        // An 8 dp circle, inset 14 dp from the bar's start and centred vertically.
        Box(
            modifier = Modifier
                .padding(start = 14.dp)
                .align(Alignment.CenterVertically)
                .size(8.dp)
                .clip(CircleShape)
                .background(color)
        )

        // weight(1f, fill = false) caps the text at the width left after the dot without
        // stretching short names. maxLines = 1 keeps long names from wrapping onto a second line
        // inside the fixed 32 dp height.
        Text(
            modifier = Modifier
                .padding(start = 8.dp)
                .align(Alignment.CenterVertically)
                .weight(1f, fill = false),
            text = nameProvider().toUpperCase(LocaleList.current),
            color = colorResource(id = R.color.white),
            textAlign = TextAlign.Start,
            maxLines = 1,
            style = TextStyle(
                color = colorResource(id = R.color.white),
                fontSize = dpToSp(12f),
                fontFamily = geomanistFontFamily(FontWeight2.BOOK),
                letterSpacing = 0.14.em
            )
        )
    }
}
