/*
 * Sealed set of update states: idle, ready, updating a given type, complete, cancelled, or failed
 * with one of the enumerated reasons.
 */
package dfu2

sealed class DfuStatus {
    object Idle : DfuStatus()

    object Ready : DfuStatus()

    data class Updating(val type: DfuType) : DfuStatus()

    object Complete : DfuStatus()

    data class Failure(val reason: FailureReason) : DfuStatus() {
        enum class FailureReason {
            VIRTUAL_DEVICE,
            DFU_IN_PROGRESS,
            DFU_ERROR,
            BOOTLOADER_TIMEOUT,
            STM_FILE_COPY,
            FORCE_STOP
        }
    }

    object Cancelled : DfuStatus()
}
