package app.drawable

import android.graphics.drawable.Drawable
import v4.a_2

/**
 * DrawableRequest reads this drawable to build the request it then hands back to the target.
 */
interface DrawableTarget : a_2 {

    val drawable: Drawable
}
