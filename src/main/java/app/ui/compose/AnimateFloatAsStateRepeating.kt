package app.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.launch

/**
 * Animates from [fromValue] to [toValue] and jumps back, cycle after cycle, while [repeating]
 * is true. A cycle that has started always runs to its end.
 */
@Composable
fun animateFloatAsStateRepeating(
        fromValue: Float,
        toValue: Float,
        animationSpec: AnimationSpec<Float> = tween(1000, easing = LinearEasing),
        label: String = "ValueAnimation",
        repeating: Boolean
): State<Float> {
    // kept across recompositions; the animation loop runs while it is set
    val activeState = remember { mutableStateOf(false) }

    // Updated states let the running loop read the newest repeating flag and spec without
    // restarting the effect.
    val repeatingState = rememberUpdatedState(repeating)
    // Created once, so a later change to fromValue does not reset the current value.
    val animatable = remember { Animatable(fromValue, Float.VectorConverter, 0.01f, label) }
    val specState = rememberUpdatedState(animationSpec)

    // This only switches the loop on. Switching off happens inside the loop after a cycle ends, so
    // a started cycle is never cut short.
    LaunchedEffect(repeatingState.value) {
        if (repeatingState.value && !activeState.value) {
            activeState.value = true
        }
    }

    // Keyed on activeState, so the effect restarts whenever it flips. When it is false, the loop
    // exits at once.
    LaunchedEffect(activeState.value) {
        launch {
            while (activeState.value) {
                // run one cycle to its end, then jump back to the start value
                animatable.animateTo(toValue, specState.value)
                animatable.snapTo(targetValue = fromValue)
                // Checked after snapTo, so a stopped animation always rests at fromValue.
                if (!repeatingState.value) {
                    activeState.value = false
                }
            }
        }
    }

    return animatable.asState()
}
