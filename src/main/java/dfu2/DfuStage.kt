/*
 * Pairs a DFU type with the file to be applied in that stage.
 */
package dfu2

import java.io.File

data class DfuStage(
        val type: DfuType,

        val file: File
)
