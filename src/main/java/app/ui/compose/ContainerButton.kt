/*
 * Draws a full-width, 48 dp row with 8 dp rounded corners on backgroundColor. It holds a one-line
 * title, an optional end-aligned subtitle and an optional 32 dp glyph, all in the
 * container_button_text color. When enabled is false, only the row's clickable is turned off; the
 * colors do not depend on enabled.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.camera.model.CameraIconGlyphs
import app.layout.FontWeight2
import app.layout.geomanistFontFamily
import com.jallalio.unleashed.R

/**
 * A full-width 48 dp button on backgroundColor: the title, an optional end-aligned subtitle and
 * an optional trailing glyph. A disabled button ignores taps.
 */
@Composable
fun ContainerButton(
    title: String,
    iconId: CameraIconGlyphs?,
    backgroundColor: Color,
    enabled: Boolean,
    subtitle: String?,
    onClick: () -> Unit
) {
    // Read once and shared by both texts and the glyph, so all three follow the same resource.
    val textColor = colorResource(R.color.container_button_text)
    // Modifier order matters: clip comes before background and clickable, so both the fill and the
    // touch ripple keep the rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .clickable(enabled = enabled) { onClick() },
    ) {
        // The title has weight 2 and the subtitle weight 1, so with both present the title gets
        // two thirds of the width left after the glyph, for example 200 of 300 dp and the subtitle
        // 100. Without a subtitle, the title takes all of that width.
        Text(
            text = title,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(start = 16.dp, end = 12.dp)
                .weight(2f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(
                color = textColor,
                fontSize = 16.sp,
                fontFamily = geomanistFontFamily(FontWeight2.BOOK),
                letterSpacing = 1.sp
            )
        )
        subtitle?.let {
            Text(
                text = it,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 16.dp)
                    .weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                style = TextStyle(
                    color = textColor,
                    fontSize = 16.sp,
                    fontFamily = geomanistFontFamily(FontWeight2.BOOK),
                    letterSpacing = 1.sp
                )
            )
        }
        // The glyph is not weighted, so it is measured first and keeps its 32 dp plus 8 dp end
        // padding however long the texts are.
        iconId?.let {
            UnleashedIcon(
                icon = it,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .align(Alignment.CenterVertically),
                color = textColor,
                size = 32.dp
            )
        }
    }
}
