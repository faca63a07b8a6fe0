/*
 * Holds a replaceable composable lambda that draws the feature blocker button's label. By default
 * it shows a string resource as black, regular-weight 16sp text. Because it is a mutable var on an
 * object, assigning it changes the label for every later composition that reads it.
 */
package app.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.jallalio.unleashed.R
import app.layout.FontWeight2
import app.layout.geomanistFontFamily

object FeatureBlockerComposables {
    // label shown inside the feature blocker's button
    var buttonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.str_try_it_collapsing_now),
            style = TextStyle(
                color = colorResource(id = R.color.black),
                fontFamily = geomanistFontFamily(FontWeight2.REGULAR),
                fontSize = 16.sp,
                letterSpacing = 1.5.sp)
        )
    }
}
