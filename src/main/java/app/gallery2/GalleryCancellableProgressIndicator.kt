package app.gallery2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.ui.compose.CircularProgressIndicatorWithTrack

/**
 * Download progress ring of a gallery image with a cancel cross in its middle; a tap cancels the
 * transfer. showPercentage adds the percentage under the ring (the full-screen view has room for
 * it, the grid cell has not).
 */
@Composable
fun GalleryCancellableProgressIndicator(
    progressProvider: () -> Float,
    modifier: Modifier,
    size: Dp,
    strokeWidth: Dp,
    showPercentage: Boolean,
    onCancel: () -> Unit,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(modifier = Modifier.size(size).clickable { onCancel() }, contentAlignment = Alignment.Center) {
            CircularProgressIndicatorWithTrack(progressProvider, strokeWidth = strokeWidth, size = size)
            Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White, modifier = Modifier.size(size / 2))
        }
        if (showPercentage) {
            Text(text = "${(progressProvider() * 100).toInt()}%", color = Color.White)
        }
    }
}
