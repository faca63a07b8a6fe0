/*
 * Adds its skew to the paint's existing horizontal skew for both drawing and measuring, so nested
 * skew spans accumulate.
 */
package text.styles

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

open class SkewSpan(private val skew : Float) : MetricAffectingSpan() {

    override fun updateDrawState(textPaint : TextPaint) {
        textPaint.textSkewX = skew + textPaint.textSkewX
    }

    override fun updateMeasureState(textPaint : TextPaint) {
        textPaint.textSkewX = skew + textPaint.textSkewX
    }
}
