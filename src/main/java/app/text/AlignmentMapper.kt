/*
 * Translates integer alignment codes into Layout.Alignment values; the left and right constants
 * are found by name once, when the object is initialized, and alignmentFor then reads them.
 */
package app.text

import android.text.Layout

object AlignmentMapper {
    private val leftAlignment: Layout.Alignment
    private val rightAlignment: Layout.Alignment

    init {
        // Resolved by name; stays ALIGN_NORMAL when the constant is absent
        var left = Layout.Alignment.ALIGN_NORMAL
        var right = Layout.Alignment.ALIGN_NORMAL
        for (alignment in Layout.Alignment.values()) {
            when (alignment.name) {
                "ALIGN_LEFT" -> left = alignment
                "ALIGN_RIGHT" -> right = alignment
            }
        }
        leftAlignment = left
        rightAlignment = right
    }

    /**
     * Codes 0 to 4 give normal, opposite, center, left and right; any other code, negatives
     * included, falls back to ALIGN_NORMAL.
     */
    fun alignmentFor(position: Int): Layout.Alignment {
        return when (position) {
            0 -> Layout.Alignment.ALIGN_NORMAL
            1 -> Layout.Alignment.ALIGN_OPPOSITE
            2 -> Layout.Alignment.ALIGN_CENTER
            3 -> leftAlignment
            4 -> rightAlignment
            else -> Layout.Alignment.ALIGN_NORMAL
        }
    }
}
