/*
 * Draws a circular progress arc in trackColor on top of a full ring in progressColor, so the
 * unfilled part of the circle stays visible. Both layers share the same size and stroke width. The
 * progress lambda is read each time this composable runs.
 */
package app.ui.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jallalio.unleashed.R

@Composable
fun CircularProgressIndicatorWithTrack(
    progressProvider: () -> Float,
    modifier: Modifier = Modifier,
    trackColor: Color = colorResource(id = R.color.amber),
    progressColor: Color = Color.Gray,
    strokeWidth: Dp = ProgressIndicatorDefaults.StrokeWidth,
    size: Dp = 96.dp,
) {
    with(LocalDensity.current) {
        // The radius is half the size minus half the stroke, so the stroke stays inside the
        // canvas: at size 96dp, stroke 4dp and density 2, that is 96 - 4 = 92px.
        val (stroke, diffModifierSize) = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Butt) to size.toPx()
        // The background ring ignores the caller's modifier, which goes only to the indicator
        // below.
        Canvas(modifier = Modifier.size(size)){
            // draw progress trail
            drawCircle(progressColor,
                radius = diffModifierSize / 2 - stroke.width / 2,
                style = stroke)
        }
        // draw current progress
        CircularProgressIndicator(
            progress = progressProvider.invoke(),
            modifier = modifier.then(Modifier.size(size)),
            color = trackColor,
            strokeWidth = strokeWidth,
        )
    }
}
