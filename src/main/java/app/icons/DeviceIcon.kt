package app.icons

import androidx.annotation.DrawableRes

/**
 * How a device is pictured: its model and serial as title and subtitle, the drawable for its
 * model, and the drawable's size in pixels.
 */
data class DeviceIcon(
    val title: String,
    val subtitle: String,
    @DrawableRes val imageResId: Int,
    val width: Float,
    val height: Float
)
