/*
 * A Coil Target that also exposes its current drawable, which DrawableRequest reads.
 */
package app.drawable

import android.graphics.drawable.Drawable
import coil.target.Target

interface DrawableTarget : Target {

    val drawable: Drawable
}
