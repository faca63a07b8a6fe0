package app.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.camera.model.CameraIconGlyphs

/**
 * A 56 dp square header button showing one glyph, such as the back chevron. Nothing is drawn
 * while visible is false.
 */
@Composable
fun NavigationButton(
    visible: Boolean,
    glyphType: CameraIconGlyphs,
    onClick: () -> Unit
) {
    if (!visible) return
    Box(
        modifier = Modifier
            .size(56.dp)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        UnleashedIcon(icon = glyphType, size = 32.dp)
    }
}
