/*
 * Turns a camera's gallery sync states into UI updates: a visibility flag, a page and item
 * refresh, and an info message through the transfer notifier. Each emit first decides whether the
 * sync indicator is shown. For ComparisonSuccess it also stores and caches the compared list. It
 * then picks the message text and how long the message stays. After a failure the collector pauses
 * for two seconds.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.gallery.GalleryModeManager
import app.settings2.MessageSeverity
import app.settings2.UserError
import app.unleashed.Unleashed
import com.jallalio.unleashed.R
import com.jallalio.unleashed.exceptions.GallerySyncFailException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Duration.Companion.seconds

internal class SyncStatusFlowCollector(
    private val model: GalleryModeViewModel,
    private val name: String,
    private val unleashed: Unleashed,
) : FlowCollector<GalleryModeManager.SyncState> {

    override suspend fun emit(value: GalleryModeManager.SyncState) {
        // The indicator is shown while a sync runs or has completed, and hidden after a failure or
        // when idle.
        val show = when (value) {
            GalleryModeManager.SyncState.NotStarted,
            is GalleryModeManager.SyncState.Syncing,
            is GalleryModeManager.SyncState.Progress,
            GalleryModeManager.SyncState.Completed -> true
            is GalleryModeManager.SyncState.ComparisonSuccess -> {
                // The compared list is stored with index -1, then cached and the loading state
                // refreshed, the same follow-up steps the transfer collector runs.
                model.storeItemResult(-1, value.collectedList, name)
                model.getCachedPages()[name] = value.collectedList
                model.updateLoadingState(name, unleashed)
                true
            }
            is GalleryModeManager.SyncState.SyncFailed,
            GalleryModeManager.SyncState.Idle -> false
        }
        model.getVisibilityFlags()[name] = show
        model.onPageUpdateBridge(name, unleashed)
        model.refreshItem(name, unleashed, fullRefresh = false)

        // Each branch below assigns both values exactly once, so the when must stay exhaustive for
        // these vals to compile.
        val text: String
        val clearAfter: Long?
        when (value) {
            GalleryModeManager.SyncState.NotStarted,
            is GalleryModeManager.SyncState.ComparisonSuccess -> {
                text = model.resources.getString(R.string.gallery_sync_inprogress)
                clearAfter = null
            }
            is GalleryModeManager.SyncState.Syncing -> {
                // Syncing formats its collectedList into the progress string, while Progress
                // formats its percentage.
                text = model.resources.getFormattedString(R.string.gallery_sync_progress, value.collectedList)
                clearAfter = null
            }
            is GalleryModeManager.SyncState.Progress -> {
                text = model.resources.getFormattedString(R.string.gallery_sync_progress, value.percentage)
                clearAfter = null
            }
            GalleryModeManager.SyncState.Completed -> {
                text = model.resources.getString(R.string.gallery_sync_completed)
                clearAfter = null
            }
            is GalleryModeManager.SyncState.SyncFailed -> when (value.collectedList.failedStep) {
                GallerySyncFailException.FailedStep.SYNC_FAIL_STEP_REBOOT -> {
                    text = model.resources.getString(R.string.gallery_sync_failed_step_reboot)
                    clearAfter = null
                }
                GallerySyncFailException.FailedStep.SYNC_FAIL_STEP_RETRY -> {
                    text = model.resources.getString(R.string.gallery_sync_failed_step_retry)
                    clearAfter = null
                }
                GallerySyncFailException.FailedStep.SYNC_FAILURE_RECOVERY_FAILED -> {
                    text = model.resources.getString(R.string.gallery_sync_failure_recovery_failed)
                    clearAfter = 2.seconds.inWholeMilliseconds
                }
            }
            GalleryModeManager.SyncState.Idle -> {
                text = model.resources.getString(R.string.gallery_sync_idle)
                clearAfter = 2.seconds.inWholeMilliseconds
            }
        }

        // The message goes out with Info severity and code 0. clearAfter is null for every state
        // except Idle and recovery failure, where it is 2000.
        model.getTransferNotifier().showUserError(
            unleashed,
            origin = "SyncInfo",
            userError = UserError(text, MessageSeverity.Info, 0),
            clearAfterMilliseconds = clearAfter,
        )

        // Suspending here holds back this collector's next sync state by two seconds after any
        // failure.
        if (value is GalleryModeManager.SyncState.SyncFailed) {
            delay(2.seconds)
        }
    }
}
