package app.ui.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A screen's title alone across the top, with 16dp side insets (a screen with nothing to show yet). */
@Composable
fun simpleHeader(title: String) {
    HeaderText(
        header = title,
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 16.dp)
    )
}
