package text.styles

import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * Applies underline and strike-through flags to the paint of a text span.
 */
class DecorationSpan(private val underline : Boolean, private val strikeThrough : Boolean) : CharacterStyle() {

    /**
     * Both flags are overwritten, so passing false clears a decoration set by an outer span.
     */
    override fun updateDrawState(textPaint : TextPaint) {
        textPaint.isUnderlineText = underline
        textPaint.isStrikeThruText = strikeThrough
    }
}
