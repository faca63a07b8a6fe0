/*
 * Records a stage together with its current status and retry count.
 */
package dfu2

data class DfuStageInfo(
        val stage: DfuStage,

        val status: DfuStageStatus,

        val retries: Int
)
