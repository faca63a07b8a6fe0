/*
 * Pairs a style resource id with an integer sign.
 */
package app.camera.model

import androidx.annotation.StyleRes

interface StyleSpec {
    @get:StyleRes
    val resId: Int

    val sign: Int
}
