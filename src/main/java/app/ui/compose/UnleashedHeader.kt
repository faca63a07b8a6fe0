/*
 * Shows a section title with HeaderText, stretched to full width, start-aligned within the
 * enclosing Column and inset 16dp on both sides.
 */
package app.ui.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.UnleashedSimpleHeader(header: String) {
    HeaderText(
        header = header,
        modifier = Modifier.fillMaxWidth()
            .align(Alignment.Start)
            .padding(horizontal = 16.dp)
    )
}
