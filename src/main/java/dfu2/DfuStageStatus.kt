package dfu2

/**
 * Progress of a single stage; it has no failure value.
 */
enum class DfuStageStatus {
    /**
     * The stage is not yet completed or started
     */
    WAITING,

    /**
     * The stage is successfully completed through the update process
     */
    COMPLETED,

    /**
     * The stage is currently being processed
     */
    IN_PROGRESS
}
