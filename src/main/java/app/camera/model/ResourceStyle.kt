/*
 * Three fixed styles, each pairing a style resource id with a sign of 1, 0 or -1.
 */
package app.camera.model

import androidx.annotation.StyleRes

sealed class ResourceStyle(
    @StyleRes override val resId: Int,
    override val sign: Int,
) : StyleSpec {

    object Positive : ResourceStyle(2131886773, sign = 1)

    object Neutral : ResourceStyle(2131886780, sign = 0)

    object Negative : ResourceStyle(2131886801, sign = -1)

}
