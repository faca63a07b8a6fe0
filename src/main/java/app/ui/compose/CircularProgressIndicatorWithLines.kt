package app.ui.compose


import com.jallalio.unleashed.R
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun CircularProgressIndicatorWithLines(
    modifier: Modifier = Modifier.fillMaxSize(),
    progress: StateFlow<TimerUiState>,
    lineCount: Int = 42,
    spinnerSize: Size = Size(1f, 8f),
    trackSize: Size = Size(2f, 12f),
    spinnerColor: Color = colorResource(id = R.color.colorPrimary),
    progressColor: Color = colorResource(id = R.color.bg_timer_progress)
) {
    val progressFlow = progress.collectAsState()
    val progress =  progressFlow.value
    // Starts visible only if the first state is Progress; Idle begins hidden and then blinks.
    val start = remember { mutableStateOf(progress is TimerUiState.Progress) }


    // Keyed on the state value, so a new state cancels a running blink loop and re-evaluates.
    LaunchedEffect(progress) {
        // Finished leaves start unchanged, but drawProgressLine draws nothing for it.
        if (progressFlow.value is TimerUiState.Progress) start.value = true

        if (progressFlow.value is TimerUiState.Idle) {
            // Blink the progress segment while idle
            coroutineScope {
                // Runs until the effect is cancelled by a state change or leaving composition;
                // toggling every 250 ms gives one on/off cycle per 500 ms.
                while (true) {
                    start.value = !start.value
                    delay(250)
                }
            }
        }
    }



    val density = LocalDensity.current

    // Size fields are read as dp and converted to pixels, so the default 1x8 becomes 1dp by 8dp.
    val sw = with(density) { spinnerSize.width.dp.toPx() }
    val sh = with(density) { spinnerSize.height.dp.toPx() }
    // Both layers use this radius, so progress corners are half the spinner width.
    val cr = sw / 2f

    val pw = with(density) { trackSize.width.dp.toPx() }
    val ph = with(density) { trackSize.height.dp.toPx() }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize()
        ) {
            drawRadialLines(
                lineWidth = sw,
                lineLength = sh,
                cornerRadius = cr,
                count = lineCount,
                color = spinnerColor
            )
        }

        AnimatedVisibility(
            visible = start.value,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                drawProgressLine(
                    lineWidth = pw,
                    lineLength = ph,
                    cornerRadius = cr,
                    state = progressFlow.value,
                    color = progressColor
                )
            }
        }
    }
}

/**
 * Draws a single rotated rounded-rectangle line segment on the given DrawScope.
 *
 * The segment is rotated by [rotation] degrees around [pivot] and positioned using [topLeft].
 *
 * @param rotation The rotation in degrees to apply around [pivot].
 * @param pivot The rotation pivot point in canvas coordinates.
 * @param topLeft The top-left corner of the segment in canvas coordinates.
 * @param lineWidth The segment width in pixels.
 * @param lineLength The segment height in pixels.
 * @param cornerRadius The corner radius for the rounded rectangle in pixels.
 * @param color The segment color.
 * @param alpha The draw alpha.
 */
private fun DrawScope.drawLineSegment(
    rotation: Float,
    pivot: Offset,
    topLeft: Offset,
    lineWidth: Float,
    lineLength: Float,
    cornerRadius: Float,
    color: Color,
    alpha: Float = 1f
) {
    with(drawContext) {
        val saveSize = this.size
        // Save and restore keep this segment's rotation from applying to later draws.
        canvas.save()
        transform.rotate(degrees = rotation, pivot = pivot)
        drawRoundRect(
            color = color,
            topLeft = topLeft,
            size = Size(lineWidth, lineLength),
            cornerRadius = CornerRadius(cornerRadius),
            alpha = alpha
        )
        canvas.restore()
        this.size = saveSize
    }
}

/**
 * Draws [count] radial line segments evenly spaced around the canvas center.
 */
private fun DrawScope.drawRadialLines(
    lineWidth: Float,
    lineLength: Float,
    cornerRadius: Float,
    count: Int,
    color: Color
) {
    // For 42 lines each step is about 8.57 degrees; a count of zero or less draws nothing.
    val step = 360f / count
    // Uses only the width, so the outer end of each segment touches the horizontal edge.
    val r = size.width / 2f - lineLength

    for (i in 0 until count) {
        val deg = i * step

        // Subtracting 90 puts index 0 at the top and advances clockwise, since y grows downward.
        val rad = Math.toRadians((deg - 90f).toDouble()).toFloat()

        // At the top position, the half-width shift centers the flipped segment on the vertical
        // axis.
        val x = cos(rad) * r + lineWidth / 2f
        val y = sin(rad) * r

        val pivot = center + Offset(x,  y)

        // Rotating by deg + 180 around its own top-left makes the segment extend outward from
        // radius r.
        drawLineSegment(
            pivot = pivot,
            topLeft = pivot,
            lineWidth = lineWidth,
            lineLength = lineLength,
            cornerRadius = cornerRadius,
            color = color,
            rotation = deg + 180f
        )
    }
}

/**
 * Draws a single segment at the angle matching the current progress; nothing when finished.
 */
private fun DrawScope.drawProgressLine(
    lineWidth: Float,
    lineLength: Float,
    cornerRadius: Float,
    state: TimerUiState,
    color: Color
) {
    // Idle parks the segment at the top; a progress of 0.25 lands at 90 degrees, the three o'clock
    // position.
    val p: Float =  when (state) {
        is TimerUiState.Finished -> return
        is TimerUiState.Idle -> 0f
        is TimerUiState.Progress -> state.fraction
    }

    // Same geometry as drawRadialLines, so the segment lies on the track ring.
    val r = size.width / 2f - lineLength

    val rawAngle = 360f * p

    val rad = Math.toRadians((rawAngle - 90f).toDouble()).toFloat()

    val x = cos(rad) * r + lineWidth / 2f
    val y = sin(rad) * r

    val pivot = center + Offset(x,  y)

    drawLineSegment(
        pivot = pivot,
        topLeft = pivot,
        lineWidth = lineWidth,
        lineLength = lineLength,
        cornerRadius = cornerRadius,
        color = color,
        rotation = rawAngle + 180f,
    )
}
