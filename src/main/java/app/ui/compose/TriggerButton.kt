/*
 * Draws a round trigger button with Jetpack Compose. It picks a size spec from the display size
 * and colors from the meter style, converts the spec's dp values to pixels, and derives a set of
 * nested radii. A single Box then stacks an outer ring layer under an inner shape layer. The
 * collected trigger state chooses which outer mode and inner shape are drawn, and the two progress
 * flows feed only the timer and long-shooting outer modes. A local pressed flag, set and cleared
 * by the tap detector, also forces the inner shape to the full-press circle while a finger is
 * down.
 */
package app.ui.compose


import com.jallalio.unleashed.R
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import app.ui.compose.CircularProgressIndicatorWithLines
import app.ui.compose.CircularProgressIndicatorWithTrack

@Composable
fun TriggerButton(
    modifier: Modifier = Modifier,

    triggerType: MeterStyle,
    triggerSize: DisplaySize,
    triggerState: StateFlow<TriggerState>,
    onTriggerPressed: () -> Unit,
    onTriggerReleased: () -> Unit,

    progressFlow: StateFlow<Float>,
    timerProgressFlow: StateFlow<TimerUiState>
) {
    // Both specs are built once and remembered, so changing triggerSize only switches between the
    // two existing objects.
    val smallSizeTriggerButton = remember{ TriggerSpec(
        sizeInDp = 56.dp, ringThicknessDp =  4.dp,
        innerSpacingDp = 4.dp, squareSizeInDp = 28.dp,
        halfPressedSpaceInDp = 6.dp, fullPressedSpaceInDp = 8.dp,
        squareRoundRadiusInDp = 10.dp, timerLineCount = 32
        )
    }
    val fullSizeTriggerButton = remember {  TriggerSpec(
        sizeInDp = 72.dp, ringThicknessDp = 4.dp,
        innerSpacingDp = 4.dp, squareSizeInDp = 40.dp,
        halfPressedSpaceInDp = 6.dp, fullPressedSpaceInDp = 8.dp,
        squareRoundRadiusInDp = 12.dp, timerLineCount = 40
        )
    }

    val backgroundTriggerColorIdle = colorResource(R.color.colorDarkGrey)
    // Only the RED style gives the idle foreground its own color; for any other style the idle
    // foreground and idle background are the same dark grey resource.
    val foregroundTriggerColorIdle =
        if (triggerType == MeterStyle.RED) colorResource(R.color.colorRed) else colorResource(R.color.colorDarkGrey)
    val backgroundTriggerColorEnabled = colorResource(R.color.light_grey)
    val foregroundTriggerColorEnabled =
        if (triggerType == MeterStyle.RED) colorResource(R.color.grey) else colorResource(R.color.light_grey)

    // As an expression this when must be exhaustive, so the compiler will demand a branch here if
    // DisplaySize gains a value.
    val triggerSpec = when (triggerSize){
        DisplaySize.FULL -> fullSizeTriggerButton
        DisplaySize.SMALL -> smallSizeTriggerButton
    }

    layoutTriggerButton(
        modifier, triggerSpec, triggerState,
        backgroundTriggerColorIdle, foregroundTriggerColorIdle,
        backgroundTriggerColorEnabled, foregroundTriggerColorEnabled,
        onTriggerPressed, onTriggerReleased,
        progressFlow, timerProgressFlow
    )
}

@Composable
private fun layoutTriggerButton(
    modifier: Modifier,
    triggerSpec: TriggerSpec,
    triggerState: StateFlow<TriggerState>,
    backgroundTriggerColorIdle: Color, foregroundTriggerColorIdle: Color,
    backgroundTriggerColorEnabled: Color, foregroundTriggerColorEnabled: Color,
    onTriggerPressed: () -> Unit = {},
    onTriggerReleased: () -> Unit,
    progressFlow: StateFlow<Float>,
    timerProgressFlow: StateFlow<TimerUiState>
){

    val ringColor = colorResource(R.color.colorYellow)
    val progressBackgroundColor = colorResource(R.color.grey)

    // dp size is i.e. 72 dp
    val sizePx = with(LocalDensity.current) { triggerSpec.sizeInDp.toPx() }
    // dp ring size is i.e. 4 dp
    val ringThicknessPx = with(LocalDensity.current) { triggerSpec.ringThicknessDp.toPx() }
    // dp inner spacing is i.e. 4 dp
    val innerSpacingPx = with(LocalDensity.current) { triggerSpec.innerSpacingDp.toPx() }
    // dp full pressed space is i.e. 8 dp
    val fullPressedPx = with(LocalDensity.current) { triggerSpec.fullPressedSpaceInDp.toPx() }
    // dp half pressed space is i.e. 6 dp
    val halfPressedPx = with(LocalDensity.current) { triggerSpec.halfPressedSpaceInDp.toPx() }

    // dp square size is i.e. 40 dp
    val squareSizePx = with(LocalDensity.current) { triggerSpec.squareSizeInDp.toPx() }
    // dp square round corner is i.e. 12.dp
    val squareRoundCornerPx = with(LocalDensity.current) { triggerSpec.squareRoundRadiusInDp.toPx() }

    // Worked example for the FULL spec at one pixel per dp (72 size, 4 ring): outer = 36 - 2 = 34,
    // the centerline of the ring stroke, so a 4 px stroke spans 32 to 36 and reaches the edge of
    // the box; inner = 32; circle = 28; half press = 26; full press = 24. Pressing therefore
    // shrinks the inner disc.
    val outerRadiusPx = remember(sizePx, ringThicknessPx) { sizePx / 2 - ringThicknessPx / 2 }
    val innerRadiusPx = remember(sizePx, ringThicknessPx) { sizePx / 2 - ringThicknessPx }
    val circleRadiusPx = remember(innerRadiusPx, innerSpacingPx) { innerRadiusPx - innerSpacingPx }
    val halfPressedRadiusPx = remember(innerRadiusPx, halfPressedPx) { innerRadiusPx - halfPressedPx }
    val fullPressedRadiusPx = remember(innerRadiusPx, fullPressedPx) { innerRadiusPx - fullPressedPx }
    val fullPressedDiameterPx = remember(fullPressedRadiusPx) { 2 * fullPressedRadiusPx }
    // Collecting makes this function recompose on each new TriggerState. The local name shadows
    // the flow parameter, so the code below reads the current value.
    val triggerState = triggerState.collectAsState().value

    // The pressed flag is local UI state, separate from the state flow, and only the tap detector
    // below writes it.
    val isPressed = remember { mutableStateOf(false) }

    Box (
        modifier = modifier
            .size(triggerSpec.sizeInDp)
            .pointerInput(true) {
                detectTapGestures(
                    onPress = {
                        coroutineScope {
                            isPressed.value = true
                            onTriggerPressed()

                            // This suspends until the finger lifts or the gesture is cancelled.
                            // Its Boolean result is ignored, so the flag is cleared and the
                            // release callback runs in both cases.
                            tryAwaitRelease()
                            isPressed.value = false
                            onTriggerReleased()
                        }
                    })
            },
        contentAlignment = Alignment.Center
    ) {
        // The outer layer is emitted first so that the inner shape is drawn on top of it. Both
        // layers fill the Box and draw around its center.
        drawOuterTrigger(
            triggerState.outerTriggerState, triggerSpec.sizeInDp,
            outerRadiusPx, ringThicknessPx,
            triggerSpec.timerLineCount,
            if (triggerState.isEnabled) backgroundTriggerColorEnabled else backgroundTriggerColorIdle,
            ringColor, progressBackgroundColor,
            progressFlow, timerProgressFlow
        )
        drawInnerTrigger(
            isPressed.value, triggerState.innerTriggerState,
            circleRadiusPx, squareSizePx,
            fullPressedRadiusPx, halfPressedRadiusPx,
            if (triggerState.isEnabled) foregroundTriggerColorEnabled else foregroundTriggerColorIdle,
            squareRoundCornerPx
        )
    }
}

/**
 * This overload fills a disc. The stroked overload below draws a ring centered on the radius, so
 * half of the stroke width falls on each side of it.
 */
private fun DrawScope.drawCircle(radius: Float, color: Color) =
    drawCircle(color, radius, center = this.center)

private fun DrawScope.drawCircle(radius: Float, color: Color, strokeWidth: Float) =
    drawCircle(color, radius, center= this.center, style = Stroke(width = strokeWidth))

/**
 * Moving back from the center by half a side centers the square; a 40 px square in a 72 px box
 * gets its top-left corner at (16, 16).
 */
private fun DrawScope.drawSquare(innerSideSize: Float, color: Color, roundCornerSize: CornerRadius) {
    drawRoundRect(
        color,
        topLeft = center - Offset(innerSideSize / 2, innerSideSize / 2),
        size = Size(innerSideSize, innerSideSize),
        cornerRadius = roundCornerSize
    )
}

/**
 * A held finger or FULL_PRESS overrides the mode and draws the full-press disc. Otherwise each
 * handled ControlMode draws its own shape, and any other mode draws nothing.
 */
@Composable
private fun drawInnerTrigger(
    isPressed: Boolean,
    triggerState: ControlMode,
    circleRadiusPx: Float, squareSizePx: Float,
    fullPressedRadiusPx: Float, halfPressedRadiusPx: Float,
    foregroundTriggerColorIdle: Color,
    squareRoundCornerPx: Float
) = if (triggerState == ControlMode.FULL_PRESS || isPressed)
    Canvas(
        modifier = Modifier.fillMaxSize()
    ) { drawCircle(fullPressedRadiusPx, foregroundTriggerColorIdle) }
else when (triggerState) {
    ControlMode.CIRCLE ->
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawCircle(circleRadiusPx, foregroundTriggerColorIdle)
        }
    ControlMode.SQUARE ->
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawSquare(squareSizePx, foregroundTriggerColorIdle, CornerRadius(squareRoundCornerPx))
        }
    ControlMode.PAUSE_PLAY -> {
        // painterResource is a composable call, so it has to run here and not inside the Canvas
        // draw lambda.
        val pauseIcon = painterResource(R.drawable.ic_pause_24)
        Canvas(modifier = Modifier.fillMaxSize()) {
            val iconSize = pauseIcon.intrinsicSize
            // The icon is drawn at its intrinsic size without scaling and offset to the center; a
            // 24 px icon in a 72 px canvas is shifted by 24 on each axis.
            translate(left = (size.width - iconSize.width) / 2, top = (size.height - iconSize.height) / 2) {
                with(pauseIcon) { draw(size = iconSize) }
            }
        }
    }
    // With the example numbers, the half-press radius (26) sits between the idle circle (28) and
    // the full press (24).
    ControlMode.HALF_PRESS ->
        Canvas(
            modifier = Modifier.fillMaxSize()
        ) { drawCircle(halfPressedRadiusPx, foregroundTriggerColorIdle) }
    else -> {}
}

/**
 * TIMER reads the timer flow through the lines indicator, and SHOOTING_LONG reads the float
 * progress flow. RING, SHOOTING_SHORT and FAILURE_SET all draw the same stroked ring and differ
 * only in color. Any other mode draws nothing.
 */
@Composable
private fun drawOuterTrigger(
    triggerState: TimerPanelMode, timerPanelSize: Dp,
    ringBackgroundRadiusPx: Float, ringThicknessPx: Float,
    timerLineCount: Int, backgroundTriggerColorIdle: Color,
    ringColor: Color, progressBackgroundColor: Color,
    progressFlow: StateFlow<Float>,
    timerProgressFlow: StateFlow<TimerUiState>
) {

    // The flow is collected whatever the mode, so progress updates recompose this function even
    // when the current mode does not show them.
    val timerUiValue by progressFlow.collectAsState()
    when (triggerState) {
        TimerPanelMode.TIMER -> {
            // This branch receives the flow itself rather than a collected value, so the indicator
            // reads the timer progress on its own.
            CircularProgressIndicatorWithLines(
                progress = timerProgressFlow,
                lineCount = timerLineCount, spinnerSize = Size(1f, 4f),
                trackSize = Size(1f, 4f), spinnerColor = colorResource(R.color.colorDarkGrey))
        }
        TimerPanelMode.RING -> {
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawCircle(ringBackgroundRadiusPx, backgroundTriggerColorIdle, ringThicknessPx)
            }

        }
        TimerPanelMode.SHOOTING_SHORT -> {
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawCircle(ringBackgroundRadiusPx, ringColor, ringThicknessPx)
            }

        }
        TimerPanelMode.SHOOTING_LONG -> {
            val secondaryBackground = colorResource(R.color.colorMiddleGrey)
            // The provider lambda reads the collected progress value each time the indicator asks
            // for it.
            CircularProgressIndicatorWithTrack(
                progressProvider = { timerUiValue },
                progressColor = secondaryBackground,
                size = timerPanelSize)

        }
        TimerPanelMode.FAILURE_SET -> {
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawCircle(ringBackgroundRadiusPx, progressBackgroundColor, ringThicknessPx)
            }

        }
        else -> {}
    }
}
