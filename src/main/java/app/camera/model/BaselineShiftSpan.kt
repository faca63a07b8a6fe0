/*
 * Span that shifts text vertically by half the sum of the font's ascent and descent, the same
 * shift when measuring and when drawing.
 */
package app.camera.model

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class BaselineShiftSpan() : MetricAffectingSpan() {
    /**
     * Example: ascent -21 and descent 6 give -7.5, truncated to -7; a negative shift raises the
     * text.
     */
    private fun baselineOffset(paint: TextPaint): Int {
        return ((paint.ascent() + paint.descent()) / 2f).toInt()
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.baselineShift += baselineOffset(textPaint)
    }

    override fun updateDrawState(tp: TextPaint) {
        tp.baselineShift += baselineOffset(tp)
    }
}
