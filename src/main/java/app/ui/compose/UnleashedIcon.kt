package app.ui.compose


import com.jallalio.unleashed.R
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.camera.model.CameraIconGlyphs
import app.layout.dpToSp
import app.layout.unleashedIconFontFamily

/**
 * Draws the glyph as text in the icon font. size is a raw dp value converted to sp, and the
 * default colour is resolved from resources during composition.
 */
@Composable
fun UnleashedIcon(
    unicodeMap: CameraIconGlyphs,
    modifier: Modifier = Modifier,
    color: Color = colorResource(R.color.unleashedAmber),
    size: Float = 24.dp.value,
    align: TextAlign = TextAlign.Center
) {
    val unknownIcon = unicodeMap.x
    Text(
        unknownIcon,
        modifier = modifier,
        textAlign = align,
        style = TextStyle(
            color = color,
            fontSize = size.dpToSp(),
            fontFamily = unleashedIconFontFamily()
        )
    )
}
