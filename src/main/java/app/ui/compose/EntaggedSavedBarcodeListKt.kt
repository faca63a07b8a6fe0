/*
 * Shows a list of saved entries as a narrow, self-scrolling ticker whose text color follows the
 * barcode UI state. The composable observes the LiveData state, maps it to a color in
 * getColorFromUiState and animates between colors. One effect re-positions the list whenever a new
 * list arrives and then raises the sending flag. A second effect, keyed on that flag, loops the
 * scroll animation.
 */
package app.ui.compose

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import androidx.lifecycle.LiveData

import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState

import app.layout.FontWeight
import app.layout.tstarProFontFamily

import kotlinx.coroutines.delay

@Composable
fun EntaggedSavedBarcodeList(
    list: List<String>,
    uiStateLiveData: LiveData<BarcodeUiState>,
    modifier: Modifier = Modifier,
    delimiter: String
) {
    // Shared by both effects, which stop, jump and animate the same list.
    val lazyListState = rememberLazyListState()
    // Holds the pixel width of a rendered entry and is used as the per-item scroll distance.
    var widthState by remember { mutableStateOf(0f) }
    var sending by remember { mutableStateOf(false) }

    // Is null until the LiveData has emitted, which getColorFromUiState maps to the same color as
    // OFF.
    val uiState by uiStateLiveData.observeAsState()
    val tintDynamic = getColorFromUiState(uiState)
    // Fades to the new tint whenever the state changes.
    val animatedTint by animateColorAsState(targetValue = tintDynamic)

    LazyColumn(
        modifier = modifier
            .width(100.dp)
            .heightIn(min = 50.dp, max = 72.dp),
        state = lazyListState,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Every entry except the last gets the delimiter appended, so "A","B" with "," reads "A,"
        // then "B".
        itemsIndexed(list) { index, item ->
            AnimatedListItem { animatedModifier ->
                Text(
                    text = "$item${if (index != list.lastIndex) delimiter else ""}",
                    modifier = animatedModifier
                        .fillMaxWidth()
                        .onGloballyPositioned { coordinates ->
                            widthState = coordinates.size.width.toFloat()
                        },
                    maxLines = 1,
                    style = TextStyle(
                        color = animatedTint,
                        fontSize = 18.sp,
                        fontFamily = tstarProFontFamily(FontWeight.Headline),
                        letterSpacing = 0.12.em,
                        textAlign = TextAlign.Center
                    )
                )
            }
        }
    }

    // A new list stops the ticker, jumps to its last entry and starts the ticker again
    LaunchedEffect(key1 = list) {
        // The ticker loop runs only while sending is true, so the flag is cleared around the jump
        // and set once the last entry is shown.
        sending = false
        lazyListState.stopScroll()
        // An empty list has lastIndex -1, so it is clamped to 0.
        lazyListState.scrollToItem(index = list.lastIndex.coerceAtLeast(0))
        sending = true
    }

    // Ticker: scrolls through all entries, waits, then jumps back to the first one
    LaunchedEffect(key1 = sending) {
        // A false flag cancels the running loop and starts no new one.
        if (!sending) return@LaunchedEffect
        while (true) {
            // Distance and duration grow with the item count: 3 items at 250 px scroll 750 px over
            // 1200 ms after a 750 ms delay, at constant speed because all easing control points
            // are zero.
            lazyListState.animateScrollBy(
                lazyListState.layoutInfo.totalItemsCount * widthState,
                tween(
                    durationMillis = lazyListState.layoutInfo.totalItemsCount * 400,
                    delayMillis = 750,
                    easing = CubicBezierEasing(0f, 0f, 0f, 0f)
                )
            )
            // Holds the end of the list on screen before wrapping back.
            delay(750)
            lazyListState.scrollToItem(index = 0)
        }
    }
}

/**
 * Covers every state plus null, so each state always yields one color.
 */
@Composable
private fun getColorFromUiState(uiState: BarcodeUiState?): Color =
    when (uiState) {
        null,
        BarcodeUiState.PERMISSION_DENIED,
        BarcodeUiState.BARCODE_NOT_AVAILABLE,
        BarcodeUiState.OFF -> colorResource(2131034772)

        BarcodeUiState.SCANNING,
        BarcodeUiState.SENDING,
        BarcodeUiState.ERROR,
        BarcodeUiState.IDLE -> colorResource(2131034831)

        BarcodeUiState.SENT_EQUAL_CURRENT -> colorResource(2131034190)
    }
