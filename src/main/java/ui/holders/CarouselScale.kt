package ui.holders

import android.view.View
import kotlin.math.abs
import kotlin.math.min

/**
 * Shrinks a carousel item by how far its centre lies from the window's centre: full size in the
 * middle, down to SIDE_SCALE one item width or more away, so the neighbours at the sides read as
 * smaller slices.
 */
internal fun scaleByDistanceFromCentre(view: View, windowWidth: Int, itemWidth: Int) {
    if (itemWidth <= 0) return
    val itemCentre = view.left + view.width / 2f
    val distance = abs(itemCentre - windowWidth / 2f)
    val fraction = min(1f, distance / itemWidth)
    val scale = 1f - (1f - SIDE_SCALE) * fraction
    view.scaleX = scale
    view.scaleY = scale
}

private const val SIDE_SCALE = 0.85f
