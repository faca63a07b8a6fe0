/*
 * Places a bottom-centred navigation bar inside a BoxScope, with one clickable 32 dp icon. The bar
 * is 112 dp tall when active and 70 dp otherwise. A gradient in the menu background colour is
 * drawn behind it only when active. Clicks on the icon go to onIconClick.
 */
package app.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.jallalio.unleashed.R
import app.camera.model.CameraIconGlyphs
import app.camera.settings.applyIf

@Composable
fun BoxScope.SingleTriggerNavigationButton(
    isActive: Boolean,
    iconUnicode: CameraIconGlyphs,
    onIconClick: () -> Unit
) {
    // Keyed on isActive, so the height is recomputed only when that flag flips.
    val sizeDp = remember(isActive) {
        if(isActive) 112.dp else 70.dp
    }

    // The gradient is applied before padding, so it is drawn over the bar's full bounds rather
    // than the area inset by the 12 dp vertical padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .height(sizeDp)
            .applyIf(isActive) {
                // height matches the active 112 dp height, so the gradient spans the whole bar.
                drawGradientBehind(
                    height = 112.dp,
                    color = colorResource(id = R.color.commandMenuBackground),
                    true
                )
            }
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The icon is bottom-aligned, so it stays near the bottom edge in both the 112 dp and 70
        // dp heights.
        UnleashedIcon(
            icon = iconUnicode,
            color = colorResource(id = R.color.singleTrigger),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clickable { onIconClick() },
            size = 32.dp
        )
    }
}
