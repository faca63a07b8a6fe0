/*
 * Scrolls caller-supplied content back and forth in an endless loop, on the horizontal axis when
 * reverse is true and the vertical axis otherwise. One scroll state is shared: the coroutine below
 * drives it, and the modifier handed to content ties it to that content's layout.
 */
package app.ui.compose

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun TextAnimatedOnOverFlow(
    duration: Int = 3000,
    tweenDelay: Int = 300,
    scrollDelay: Long = 300,
    reverse: Boolean = true,
    content: @Composable (Modifier) -> Unit
) {
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()

    // With Unit as the key, the effect starts once and is not restarted on recomposition, so it
    // keeps the parameter values from the first composition.
    LaunchedEffect(Unit) {
        scope.launch {
            // Scroll to the end, pause, jump back to the start and repeat
            while (true) {
                // maxValue is read again on each pass, so the scroll target follows the current
                // size of the content.
                scrollState.animateScrollTo(
                    value = scrollState.maxValue,
                    animationSpec = tween(
                        durationMillis = duration,
                        delayMillis = tweenDelay,
                        easing = CubicBezierEasing(0f, 0f, 0f, 0f)
                    )
                )
                delay(scrollDelay)
                scrollState.animateScrollTo(0)
            }
        }
    }

    // The flag picks the scroll axis, and the same scroll state is bound either way.
    val modifier = if (reverse) {
        Modifier.horizontalScroll(scrollState)
    } else {
        Modifier.verticalScroll(scrollState)
    }

    // The content must apply this modifier to its own layout, because the loop only moves whatever
    // the modifier is attached to.
    content(modifier)
}
