/*
 * DfuState snapshot of percent, speeds and part counters, compared by value.
 */
package dfu.state

data class DfuProgress(
    val percent: Int,
    val speed: Float,
    val avgSpeed: Float,
    val currentPart: Int,
    val totalParts: Int
) : DfuState()
