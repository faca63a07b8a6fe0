/*
 * Replaces the paint's typeface for both drawing and measuring, so text widths are computed with
 * the same font that is drawn.
 */
package text.styles

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan2(private val typeface : Typeface) : MetricAffectingSpan() {

	private fun applyTypeface(paint : Paint) {
		paint.typeface = typeface
	}

	override fun updateDrawState(ds : TextPaint) {
		applyTypeface(ds)
	}

	override fun updateMeasureState(paint : TextPaint) {
		applyTypeface(paint)
	}
}
