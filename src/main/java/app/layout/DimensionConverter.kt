/*
 * Converts values to pixels using the context's current display metrics.
 */
package app.layout

import android.content.Context
import android.util.TypedValue

class DimensionConverter(private val context: Context) {

    /**
     * With COMPLEX_UNIT_PX the value comes back unchanged, so this only truncates toward zero,
     * e.g. 3.9f becomes 3.
     */
    fun toPixels(value: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            value,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Scales by screen density without rounding, e.g. 10 at density 2.0 gives 20f.
     */
    fun dipToPixels(value: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics
        )
    }
}
