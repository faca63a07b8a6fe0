/*
 * Composable helpers that load the app's bundled fonts from assets by weight label and convert dp
 * values to sp for the current density.
 */
package app.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

@Composable
internal fun unleashedIconFontFamily(): FontFamily {
    val context = LocalContext.current
    return FontFamily(
        Font("fonts/V2_0_UnleashedFont.ttf", context.assets)
    )
}

/**
 * The weight label picks the font file. For example, a label of Bold reads
 * fonts/TSTARPRO-Bold.ttf.
 */
@Composable
internal fun tstarProFontFamily(tstarProFontWeight: FontWeight): FontFamily {
    val context = LocalContext.current
    return FontFamily(
        Font(
            "fonts/TSTARPRO-${tstarProFontWeight.label}.ttf",
            context.assets
        )
    )
}

@Composable
internal fun geomanistFontFamily(geomenistFontWeight: FontWeight2): FontFamily {
    val context = LocalContext.current
    return FontFamily(
        Font(
            "fonts/Geomanist-${geomenistFontWeight.label}.otf",
            context.assets
        )
    )
}

@Composable
internal fun dpToSp(dp: Float): TextUnit {
    // Dp.toSp divides by the font scale: 16 dp gives 16 sp at scale 1 and 8 sp at scale 2, so the
    // rendered size does not follow the user's font scaling.
    return LocalDensity.current.run { dp.dp.toSp() }
}
