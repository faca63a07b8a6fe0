/*
 * Gives composables a generic DecayAnimationSpec backed by SplineDecay, using a scroll friction
 * read once from ViewConfiguration.
 */
package animation.decay

import android.view.ViewConfiguration
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.generateDecayAnimationSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity

val scrollFriction = ViewConfiguration.getScrollFriction()

@Composable
fun <T> rememberSplineBasedDecay(): DecayAnimationSpec<T> {
    val density = LocalDensity.current
    // The key is density.density alone, so the spec is rebuilt only when that value changes.
    return remember(density.density) { SplineDecay(density).generateDecayAnimationSpec<T>() }
}
