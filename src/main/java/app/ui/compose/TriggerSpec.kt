/*
 * Holds the dimensions for drawing a trigger control: overall size, ring thickness, inner spacing,
 * square size and corner radius, the half- and full-pressed spacing, and a timer line count.
 * Equality covers all eight values.
 */
package app.ui.compose

import androidx.compose.ui.unit.Dp

class TriggerSpec(
        val sizeInDp: Dp,
        val ringThicknessDp: Dp,
        val innerSpacingDp: Dp,
        val squareSizeInDp: Dp,
        val halfPressedSpaceInDp: Dp,
        val fullPressedSpaceInDp: Dp,
        val timerLineCount: Int,
        val squareRoundRadiusInDp: Dp
    ) {
    /**
     * Compares every field. Dp values compare by their underlying float, so two specs built from
     * the same numbers are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TriggerSpec) return false

        if (sizeInDp != other.sizeInDp) return false
        if (ringThicknessDp != other.ringThicknessDp) return false
        if (innerSpacingDp != other.innerSpacingDp) return false
        if (squareSizeInDp != other.squareSizeInDp) return false
        if (halfPressedSpaceInDp != other.halfPressedSpaceInDp) return false
        if (fullPressedSpaceInDp != other.fullPressedSpaceInDp)
            return false
        if (timerLineCount != other.timerLineCount) return false
        if (squareRoundRadiusInDp != other.squareRoundRadiusInDp)
            return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the eight fields into one Int with the factor 31, in declaration order, which
        // keeps it consistent with equals. timerLineCount enters as its raw value.
        var result = sizeInDp.hashCode()
        result = 31 * result + ringThicknessDp.hashCode()
        result = 31 * result + innerSpacingDp.hashCode()
        result = 31 * result + squareSizeInDp.hashCode()
        result = 31 * result + halfPressedSpaceInDp.hashCode()
        result = 31 * result + fullPressedSpaceInDp.hashCode()
        result = 31 * result + timerLineCount
        result = 31 * result + squareRoundRadiusInDp.hashCode()
        return result
    }

    /**
     * Lists every field by name, with Dp values in their own text form.
     */
    override fun toString(): String {
        return "TriggerSpec(sizeInDp=$sizeInDp, ringThicknessDp=$ringThicknessDp, " +
                "innerSpacingDp=$innerSpacingDp, squareSizeInDp=$squareSizeInDp, " +
                "halfPressedSpaceInDp=$halfPressedSpaceInDp, " +
                "fullPressedSpaceInDp=$fullPressedSpaceInDp, timerLineCount=$timerLineCount, " +
                "squareRoundRadiusInDp=$squareRoundRadiusInDp)"
    }
}
