package app.camera.model

import h1.f_2
import h1.l

/**
 * Offset and size default to null, so only isActive is required.
 */
data class DropdownMenuUiDataHolder(
    val isActive: Boolean,
    val imageOffset: f_2? = null,
    val imageSize: l? = null
)
