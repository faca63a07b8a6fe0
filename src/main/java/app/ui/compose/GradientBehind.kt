/*
 * Paints a vertical gradient of one colour behind a composable, its alpha following an S-curve
 * from 0 to 40%. The dp height, in pixels, sets the number of stops, which then stretch over the
 * drawn area's own height.
 */
package app.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlin.math.pow

/**
 * Builds one stop per whole step. When not ascending, each offset is mirrored and the list
 * reversed, so offsets still run upward while alpha falls.
 */
private fun gradientStops(steps: Float, ascending: Boolean, color: Color): List<Pair<Float, Color>> {
    val stops = (0..steps.toInt()).map { n ->
        var offset = n / steps
        
        @Suppress("LocalVariableName")
        val GAMMA: Float = 1.5f
        
        // Smooth S-curve: offset^g / (offset^g + (1 - offset)^g)
        val alpha = offset.toDouble()
            .pow(GAMMA.toDouble()) 
            .toFloat() / (
            offset.toDouble().pow(GAMMA.toDouble())
                .toFloat() + (1 - offset).toDouble().pow(GAMMA.toDouble()).toFloat()
        )
        if (!ascending) {
            offset = 1 - offset
        }
        // Example: offset 0.5 gives alpha 0.5, scaled to 0.2. Offsets 0 and 1 give 0 and 0.4.
        offset to color.copy(alpha = alpha * .4f)
    }
    return if (ascending) stops else stops.reversed()
}

@Composable
fun Modifier.drawGradientBehind(
    height: Dp,
    color: Color,
    ascending: Boolean
): Modifier {
    // The pixel height only sets how many stops are built.
    val fullHeight = with(LocalDensity.current) { height.toPx() }
    return drawBehind {
        drawRect(
            brush = Brush.linearGradient(
                colorStops = *gradientStops(fullHeight, ascending, color).toTypedArray(),
                start = Offset(0f, 0f),
                end = Offset(
                    0f,
                    this.size.height
                ),
                tileMode = TileMode.Clamp
            ),
            size = this.size
        )
    }
}
