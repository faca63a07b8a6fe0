/*
 * DfuState carrying two integer codes and an optional message, compared by value.
 */
package dfu.state

data class DfuError(
    val error: Int,
    val errorType: Int,
    val message: String?
) : DfuState()
