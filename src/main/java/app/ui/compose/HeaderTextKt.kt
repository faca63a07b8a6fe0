/*
 * Renders a header string centered inside a 56dp-tall box, in white 18sp text with wide letter
 * spacing.
 */
package app.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jallalio.unleashed.R
import app.layout.FontWeight2
import app.layout.geomanistFontFamily

/**
 * Header text
 */
@Composable
fun HeaderText(header: String, modifier: Modifier = Modifier) {
    // The 56dp height is chained after the caller's modifier, so callers can add width or padding
    // around the fixed-height box.
    Box(
        modifier = modifier.height(56.dp)
    ) {
        // The Text is centered in the Box with align. TextAlign.Center only affects lines when the
        // header wraps.
        Text(
                text = header,
                modifier = Modifier
                    .align(Alignment.Center),
                style = TextStyle(
                    color = colorResource(R.color.white),
                    fontSize = 18.sp,
                    fontFamily = geomanistFontFamily(FontWeight2.REGULAR),
                    letterSpacing = 5.sp
                ),
                textAlign = TextAlign.Center
            )
    }
}
