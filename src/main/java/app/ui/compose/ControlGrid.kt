/*
 * Draws a 72 dp bar with a rounded panel on the left and a small trigger button on the right; the
 * panel takes whatever width the button leaves. In the panel, a `CameraInfoView` from the view
 * system is fed from `cameraData`, both when it is created and again on every recomposition. Below
 * it sits a row of setting values, each coloured by its status. A coroutine flips a local blink
 * flag every 500 ms while `videoBlinkVisibility` is set, and each flip reaches the view through
 * the `AndroidView` update block. Shutter-like values containing "/" are split into a small "1/"
 * prefix and a larger remainder.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import app.camera.model.SingleLineGridItem
import app.layout.dpToSp
import app.settings2.ResourceKey
import app.layout.FontWeight
import app.layout.tstarProFontFamily
import app.layout.unleashedIconFontFamily
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

@Composable
fun ComposeSingleLineGrid(modifier: Modifier = Modifier,
                          cameraData: CameraInfoBarData,
                          settingsList: List<SingleLineGridItem>,
                          triggerType: MeterStyle,
                          triggerState: StateFlow<TriggerState>,
                          onTriggerPressed: () -> Unit,
                          onTriggerReleased: () -> Unit,
                          progressFlow: StateFlow<Float>,
                          timerProgressFlow:  StateFlow<TimerUiState>,
) {
    // `remember` has no key, so the flag keeps its value across recompositions; only the effect
    // below changes it after the first composition.
    var blinking by remember { mutableStateOf(cameraData.videoBlinkVisibility) }

    // Toggles the blinking flag every 500 ms while enabled
    LaunchedEffect(cameraData.videoBlinkVisibility) {
        // The effect restarts whenever `videoBlinkVisibility` changes. When it turns off, the flag
        // is forced to false so the view does not keep whichever phase the loop last set.
        if (!cameraData.videoBlinkVisibility) {
            blinking = false
            return@LaunchedEffect
        }

        // The loop only ends when the effect is cancelled, by a key change or by leaving
        // composition. `delay` is the suspension point where that cancellation takes hold.
        // Starting from true, the first pass flips the flag to false at once and then toggles
        // every 500 ms, so one on/off cycle takes one second.
        while (true) {
            blinking = !blinking
            delay(500L)
        }
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp)
    ) {
        // `weight(1f)` gives this column all the row width not used by the trigger button and its
        // 8 dp horizontal padding.
        Column(
            modifier = Modifier
                .weight(1f)
                .background(colorResource(R.color.gridBackground), RoundedCornerShape(8.dp))
        ) {
            // `factory` builds the view once. `update` runs after it and again whenever
            // composition reruns with new `cameraData` or a new blink phase. Because both blocks
            // call the same setters, a newly created view gets the same values twice.
            AndroidView(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp),
                factory = { context ->
                    CameraInfoView(context).apply {
                        updateConnectionState(
                            cameraData.connectionState
                        )
                        setUnleashedName(cameraData.unleashedName)
                        updateBatteryIndicator(
                            cameraData.evMeterIsVisible,
                            cameraData.evMeterValue,
                            cameraData.evMeterIsBlinking
                        )
                        setVideoBlinking(blinking)
                        setRemainingText(cameraData.remainingContent)
                        setBatteryText(cameraData.batteryText)
                    }
                },
                update = { view ->
                    view.updateConnectionState(
                        cameraData.connectionState
                    )

                    view.setUnleashedName(
                        cameraData.unleashedName
                    )

                    view.updateBatteryIndicator(
                        cameraData.evMeterIsVisible,
                        cameraData.evMeterValue,
                        cameraData.evMeterIsBlinking
                    )

                    view.setVideoBlinking(blinking)

                    view.setRemainingText(
                        cameraData.remainingContent
                    )

                    view.setBatteryText(
                        cameraData.batteryText
                    )
                }
            )

            // Scrolling is turned off and `SpaceBetween` spreads the items across the padded
            // width, so any items that don't fit cannot be scrolled into view.
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 14.dp
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                contentPadding = PaddingValues(bottom = 8.dp),
                userScrollEnabled = false
            ) {
                // The colour branches are checked in order and the first match wins. An item that
                // is unavailable or disabled by the app is greyed out even if it is also bad, in
                // error or read-only. Then come bad/error, then read-only, then normal.
                items(settingsList) { item ->
                    val (titleColor, textColor) = when {
                        (item.isAvailable && !item.isDisabledByApp).not() -> {
                            val titleColor = colorResource(R.color.grid_color_disabled)
                            val textColor = colorResource(R.color.grid_color_disabled)

                            Pair(titleColor, textColor)
                        }
                        // A bad or error item uses the highlight colour for both the prefix and
                        // the value.
                        item.isBad || item.isError -> {
                            val titleColor = colorResource(R.color.gridTextHighlight)
                            val textColor = titleColor

                            Pair(titleColor, textColor)
                        }
                        item.isReadOnly -> {
                            val titleColor = colorResource(R.color.grid_color_read_only)
                            val textColor = colorResource(R.color.grid_color_read_only)

                            Pair(titleColor, textColor)
                        }
                        else -> {
                            // In the normal case only the value gets the `gridText` colour; the
                            // "1/" prefix keeps the read-only colour.
                            val titleColor = colorResource(R.color.gridText)
                            val textColor = colorResource(R.color.grid_color_read_only)

                            Pair(titleColor, textColor)
                        }
                    }

                    Row {
                        // `textColor` is used only for the "1/" prefix. The value text uses
                        // `titleColor` in both branches below.
                        val fractionColor = textColor

                        // When `types` is null the item is treated as not shutter-related and
                        // falls through to the plain value branch.
                        val isLongExposureSetting = item.types?.any {
                            it == ResourceKey.CameraSettingKey.NightShutterSpeedLimit ||
                            it == ResourceKey.CameraSettingKey.DayShutterSpeedLimit ||
                            it == ResourceKey.CameraSettingKey.ShutterSpeed
                        } ?: false

                        // Only shutter, day-limit or night-limit items whose value holds "/" are
                        // split. The value shown is everything after its first two characters, so
                        // "1/250" shows a small "1/" followed by "250". A value without "/", such
                        // as a whole-second time, is drawn unchanged by the else branch.
                        if (isLongExposureSetting && item.value.isNotEmpty() &&
                            item.value.contains("/")) {

                            fractionText(
                                modifier = Modifier
                                    .align(Alignment.CenterVertically),
                                text = "1/",
                                color = fractionColor
                            )

                            // Value
                            val value = item.value.substring(2)
                            // When `valueKind` is exactly "icon", the text is drawn as a glyph in
                            // the icon font instead of as digits.
                            valueText(
                                modifier = Modifier
                                    .align(Alignment.CenterVertically),
                                text = value,
                                isIcon = item.valueKind == "icon",
                                color = titleColor
                            )
                        }
                        else {
                            valueText(
                                modifier = Modifier
                                    .align(Alignment.CenterVertically),
                                text = item.value,
                                isIcon = item.valueKind == "icon",
                                color = titleColor
                            )
                        }
                    }
                }
            }
        }

        // The trigger button is drawn at the small size. The state and progress flows are handed
        // to it unchanged; nothing in this function collects them.
        TriggerButton(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(horizontal = 8.dp),
            triggerType = triggerType,
            triggerSize = DisplaySize.SMALL,
            triggerState = triggerState,
            onTriggerPressed = onTriggerPressed,
            onTriggerReleased = onTriggerReleased,
            progressFlow = progressFlow,
            timerProgressFlow = timerProgressFlow
        )
    }
}

@Composable
private fun fractionText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color,
) {
    // The prefix is drawn at 10 (through `dpToSp`), medium weight, one line, so it sits visibly
    // smaller than the 18 used for values.
    val letterSpacing = 0.7.sp

    val textStyle = TextStyle(
        color = color,
        fontSize = dpToSp(10f),
        fontFamily = tstarProFontFamily(FontWeight.MEDIUM),
        letterSpacing = letterSpacing,
        textAlign = TextAlign.Center,
    )

    Text(
        text = text,
        modifier = modifier,
        maxLines = 1,
        style = textStyle,
    )
}

/**
 * Icon values are drawn at 24 in the icon font and text values at 18 in the medium-weight text
 * font; both sizes go through `dpToSp`. Both use a 0.7 sp letter spacing and a single line.
 */
@Composable
private fun valueText(
    modifier: Modifier = Modifier,
    text: String,
    isIcon: Boolean = false,
    color: Color,
) {
    val letterSpacing = 0.7.sp

    val textStyle = TextStyle(
        color = color,
        fontSize = dpToSp(if (isIcon) 24f else 18f),
        fontFamily = if (isIcon) {
            unleashedIconFontFamily()
        } else {
            tstarProFontFamily(FontWeight.MEDIUM)
        },
        letterSpacing = letterSpacing,
        textAlign = TextAlign.Center,
    )

    Text(
        text = text,
        modifier = modifier,
        maxLines = 1,
        style = textStyle,
    )
}
