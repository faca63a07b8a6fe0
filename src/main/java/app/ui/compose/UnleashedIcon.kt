package app.ui.compose


import com.jallalio.unleashed.R
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.camera.model.CameraIconGlyphs
import app.layout.dpToSp
import app.layout.unleashedIconFontFamily

/**
 * Draws the glyph as text in the icon font. size is converted from dp to sp, and the default
 * colour is resolved from resources during composition.
 */
@Composable
fun UnleashedIcon(
    icon: CameraIconGlyphs,
    modifier: Modifier = Modifier,
    color: Color = colorResource(R.color.unleashedAmber),
    size: Dp = 24.dp,
    align: TextAlign = TextAlign.Center
) {
    val unknownIcon = icon.glyph
    Text(
        unknownIcon,
        modifier = modifier,
        textAlign = align,
        style = TextStyle(
            color = color,
            fontSize = dpToSp(size.value),
            fontFamily = unleashedIconFontFamily()
        )
    )
}

/** The gallery's name for an icon drawn from an action's glyph; an action with no glyph draws nothing. */
@Composable
fun GlyphIcon(
    iconDefinition: CameraIconGlyphs?,
    modifier: Modifier = Modifier,
    color: Color = colorResource(R.color.unleashedAmber),
    size: Dp = 24.dp
) {
    iconDefinition?.let { UnleashedIcon(it, modifier, color, size) }
}

/** The gallery header's name for an icon of one glyph. */
@Composable
fun SymbolIcon(
    symbol: CameraIconGlyphs,
    modifier: Modifier = Modifier,
    color: Color = colorResource(R.color.unleashedAmber),
    size: Dp = 24.dp
) = UnleashedIcon(symbol, modifier, color, size)
