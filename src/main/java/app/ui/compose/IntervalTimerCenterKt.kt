/*
 * Shows a countdown dial with two counters beneath it, and recomposes whenever any of the three
 * text flows emits. The clock Box fills the ConstraintLayout except for 16dp at the bottom, and
 * centers the remaining-time text over the progress indicator, which is drawn at a square aspect
 * ratio. The photo counter is centered on the clock's end edge and the clip length on its start
 * edge, both aligned to the clock's bottom, and each has a bold label under it. Each constraint
 * instance is remembered per reference so recomposition reuses it.
 */
package app.ui.compose


import com.jallalio.unleashed.R
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import app.layout.FontWeight
import app.layout.tstarProFontFamily
import kotlinx.coroutines.flow.StateFlow

@Composable
fun IntervalTimerCenter(
    modifier: Modifier = Modifier,
    timerProgress: StateFlow<TimerUiState>,
    timerProgressTextFlow: StateFlow<String>,
    photoCounterTextFlow: StateFlow<String>,
    runningClipLengthTextFlow: StateFlow<String>,
) {
    // collectAsState starts from each StateFlow's current value, so text appears on first
    // composition without waiting for an emission.
    val timerText by timerProgressTextFlow.collectAsState()
    val photoCounterText by photoCounterTextFlow.collectAsState()
    val clipLengthText by runningClipLengthTextFlow.collectAsState()

    ConstraintLayout(modifier) {
        // The two labels are chained to counter and clipLength, not to clockRow, so they follow
        // those texts wherever they land.
        val (clockRow, counter, counterLabel, clipLength, clipLengthLabel) = createRefs()

        // ClockConstraints is a single object, so unlike the other constraints it needs no
        // remember.
        Box(modifier = Modifier.constrainAs(clockRow, ClockConstraints)) {
            CircularProgressIndicatorWithLines(
                Modifier.aspectRatio(1f),
                timerProgress
            )

            TimerRemainingText(timerText)
        }

        // ProgressConstraints centers this text on the clock's end edge, so about half of its
        // width extends past that edge.
        Text(
            photoCounterText,
            Modifier.constrainAs(counter, remember(clockRow) { ProgressConstraints(clockRow) }),
            maxLines = 1,
            style = TextStyle(
                color = colorResource(2131034771),
                letterSpacing = 0.12.sp,
                fontSize = 30.sp,
                fontFamily = tstarProFontFamily(FontWeight.REGULAR),
                textAlign = TextAlign.Center
            )
        )
        // Top is linked 8dp below counter and bottom to the parent's bottom, so the label is
        // centered in the space between them.
        LabelText(
            text = stringResource(R.string.progres_counter_label),
            modifier = Modifier.constrainAs(counterLabel, remember(counter) { PhotoCounterConstraints(counter) })
        )

        // Styled like the photo counter, but ClipLengthConstraints centers it on the clock's start
        // edge instead.
        Text(
            clipLengthText,
            Modifier.constrainAs(clipLength, remember(clockRow) { ClipLengthConstraints(clockRow) }),
            maxLines = 1,
            style = TextStyle(
                color = colorResource(2131034771),
                letterSpacing = 0.12.sp,
                fontSize = 30.sp,
                fontFamily = tstarProFontFamily(FontWeight.REGULAR),
                textAlign = TextAlign.Center
            )
        )
        // Placed under clipLength in the same way as the counter label is placed under counter.
        LabelText(
            text = stringResource(R.string.clip_length_label_above),
            modifier = Modifier.constrainAs(clipLengthLabel, remember(clipLength) { ClipLengthBelowConstraints(clipLength) })
        )
    }
}

/**
 * Needs a BoxScope receiver so that the column can center itself inside the clock Box.
 */
@Composable
private fun BoxScope.TimerRemainingText(text: String) {
    Column(modifier = Modifier.align(Alignment.Center)) {
        Text(
            text,
            maxLines = 1,
            style = TextStyle(
                color = colorResource(2131034786),
                letterSpacing = 0.12.sp,
                fontSize = 68.sp,
                fontFamily = tstarProFontFamily(FontWeight.REGULAR),
                textAlign = TextAlign.Center
            )
        )
        // Centered horizontally within the column, 8dp below the 68sp time text.
        LabelText(
            text = stringResource(R.string.timer_text_summary_description),
            modifier = Modifier
                .padding(top = 8.dp)
                .align(Alignment.CenterHorizontally),
        )
    }
}

/**
 * Shared caption style of one line, 14sp, bold and centered, used for all three labels.
 */
@Composable
private fun LabelText(
    modifier: Modifier = Modifier,
    text: String,
) {
    Text(
        text,
        modifier,
        maxLines = 1,
        style = TextStyle(
            color = colorResource(2131034773),
            letterSpacing = 0.12.sp,
            fontSize = 14.sp,
            fontFamily = tstarProFontFamily(FontWeight.BOLD),
            textAlign = TextAlign.Center
        )
    )
}
