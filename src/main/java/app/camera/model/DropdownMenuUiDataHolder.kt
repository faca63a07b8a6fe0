/*
 * Records whether a dropdown is active, with an optional image position and size as Compose
 * geometry.
 */
package app.camera.model

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

data class DropdownMenuUiDataHolder(
    val isActive: Boolean,
    val imageOffset: Offset? = null,
    val imageSize: Size? = null
)
