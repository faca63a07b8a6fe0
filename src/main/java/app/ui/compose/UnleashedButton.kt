/*
 * Renders a rounded Material button 36dp high, with background and text colors picked from
 * ButtonVariant. AMBER gives an amber background with black text, and any other variant gives the
 * nested-black pair. The label is a single Text in the Book weight of the app font.
 */
package app.ui.compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jallalio.unleashed.R
import app.camera.settings.applyIf
import app.layout.FontWeight2
import app.layout.geomanistFontFamily

@Composable
fun UnleashedButton(
    type: ButtonVariant,
    text: String,
    modifier: Modifier = Modifier,
    fixedWidth: Boolean = true,
    onClick: (() -> Unit)? = null
){
    // A null onClick still gives an enabled button, and tapping it does nothing because the call
    // is safe-invoked.
    Button(onClick = {onClick?.invoke()},
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = colorResource(
                id = if (type == ButtonVariant.AMBER) R.color.amber else R.color.black_nested)
        ),
        modifier = modifier
            .height(36.dp)
            .applyIf(fixedWidth) { width(226.dp) },
        content = {
            Text(
                text = text,
                style = TextStyle(
                    color = colorResource(
                        id = if (type == ButtonVariant.AMBER) R.color.black else R.color.black_nested_text
                    ),
                    fontFamily = geomanistFontFamily(FontWeight2.BOOK),
                    fontSize = 16.sp,
                    letterSpacing = 1.5.sp))
        }
    )
}
