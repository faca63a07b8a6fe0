/*
 * Exception tagged with one of three FailedStep values, so callers can branch on the failing step
 * instead of parsing the message.
 */
package com.jallalio.unleashed.exceptions

class GallerySyncFailException(override val message: String? = null, override val cause: Throwable? = null, val failedStep: FailedStep) : Exception(message, cause) {

    enum class FailedStep {
        SYNC_FAIL_STEP_RETRY,
        SYNC_FAIL_STEP_REBOOT,
        SYNC_FAILURE_RECOVERY_FAILED
    }

}
