/*
 * Draws the sync glyph as a clickable icon that spins while isSpinning is true. A repeating
 * rotation from 0 to 360 degrees feeds the icon's graphics layer.
 */
package app.ui.compose

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.camera.model.CameraIconGlyphs

@Composable
fun AnimatingSyncIcon(
    isSpinning: Boolean,
    animationSpec: AnimationSpec<Float> = tween(1000, easing = LinearEasing),
    iconSize: Dp = 32.dp,
    onSyncClicked: () -> Unit,
) {
    // Each cycle snaps from 360 back to 0, and both angles point the same way, so the jump is not
    // visible. When isSpinning turns false, the current turn still finishes.
    val rotation = animateFloatAsStateRepeating(0f, 360f, animationSpec, repeating = isSpinning)
    UnleashedIcon(
            icon = CameraIconGlyphs.Symbol20Sync,
            // colour resource id of the icon tint
            color = colorResource(id = 2131034139),
            size = iconSize,
            modifier =
                    Modifier.graphicsLayer { rotationZ = rotation.value }
                            .clickable { onSyncClicked() }
    )
}
