package app.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Fades a list entry in when it first enters composition. content gets the modifier that carries
 * the fade and applies it to its root.
 */
@Composable
fun AnimatedListItem(content: @Composable (animatedModifier: Modifier) -> Unit) {
    val alpha = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        alpha.animateTo(1f, tween(durationMillis = 300))
    }
    content(Modifier.graphicsLayer { this.alpha = alpha.value })
}
