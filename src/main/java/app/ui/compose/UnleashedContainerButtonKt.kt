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
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.jallalio.unleashed.R
import app.camera.model.CameraIconGlyphs
import app.layout.FontWeight2
import app.layout.geomanistFontFamily

/**
 * A container button that contains text and an optional subtitle, along with an optional chevron.
 *
 * @param buttonText The text to display on the button.
 * @param subtitle The subtitle to display on the button, or null for none.
 * @param textColor The color of the text and of the chevron.
 * @param selected A boolean indicating whether the button is selected; it picks the subtitle color.
 * @param trailingIcon When non-null, a right chevron is shown at the end of the button.
 * @param onClick A lambda expression to be executed when the button is clicked.
 */
@Composable
fun UnleashedContainerButton(
    buttonText: String,
    subtitle: String?,
    textColor: Color,
    selected: Boolean,
    trailingIcon: CameraIconGlyphs?,
    onClick: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(colorResource(R.color.sectionButtonBackground))
            .clickable {
                // The row stays clickable even when onClick is null, so taps still register and
                // simply do nothing.
                onClick?.invoke()
            },
    ) {
        // With weight 2 against the subtitle's 1, the title gets two thirds of the free width; for
        // example, 240dp left gives 160dp and 80dp. Without a subtitle, the title takes all of it.
        // The padding lies inside that share.
        ButtonText(
            text = buttonText,
            color = textColor,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(start = 16.dp, end = 12.dp)
                .weight(2f),
        )

        // End-aligned and ellipsized, so a long subtitle is cut short against the chevron side.
        subtitle?.let {
            Text(
                text = it,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = TextStyle(
                    fontSize = 16.sp,
                    fontFamily = geomanistFontFamily(FontWeight2.BOOK),
                    letterSpacing = 1.sp,
                    color = colorResource(if(selected) R.color.sectionButtonBackgroundSelectedText else R.color.sectionButtonBackgroundText),
                ),
            )
        }

        // The given icon only switches the chevron on; the chevron glyph is always shown.
        trailingIcon?.let {
            // The chevron has no weight, so the Row measures it first at 32dp plus 8dp end
            // padding, and the weighted texts split only the width that is left.
            UnleashedIcon(
                icon = CameraIconGlyphs.Symbol20NoBGChevronRight,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .align(Alignment.CenterVertically),
                color = textColor,
                size = 32.dp,
            )
        }
    }
}

/**
 * Single line, ellipsized. The letter spacing is in em, so it scales with font size: 0.8 × 16sp =
 * 12.8sp per character.
 */
@Composable
private fun ButtonText(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Start
) {
    Text(
        text = text,
        modifier = modifier,
        overflow = TextOverflow.Ellipsis,
        textAlign = textAlign,
        maxLines = 1,
        style = TextStyle(
            color = color,
            fontSize = 16.sp,
            fontFamily = geomanistFontFamily(FontWeight2.REGULAR),
            letterSpacing = 0.8.em,
        ),
    )
}
