/*
 * Draws a 32 dp checkmark in the bottom-end corner of a box that fills all the space it is given,
 * using a colour from resources.
 */
package app.ui.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.jallalio.unleashed.R
import app.camera.model.CameraIconGlyphs

/**
 * Being an object, the lambda is created once and every caller reads that same instance.
 */
object GalleryImageSingletons {
    /** Checkmark overlay shown on a gallery image inside its AnimatedVisibility. */
    val checkmarkOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // BottomEnd follows layout direction: the mark sits lower right in left-to-right
            // layouts and lower left in right-to-left ones.
            UnleashedIcon(
                icon = CameraIconGlyphs.Symbol32NoBGCheckMark,
                modifier = Modifier.align(Alignment.BottomEnd),
                color = colorResource(R.color.galleryImageCheckmark),
                size = 32.dp,
            )
        }
    }
}
