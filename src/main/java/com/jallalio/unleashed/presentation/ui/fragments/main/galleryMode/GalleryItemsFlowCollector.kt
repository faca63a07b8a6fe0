/*
 * Routes each transfer update for one camera to the view model method for its kind. It then caches
 * the update's list under the camera name and refreshes the loading state. Fetched and
 * DeletedOnCamera share the same page refresh.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.gallery.GalleryModeManager
import app.unleashed.Unleashed
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds one camera's name and Unleashed instance, so each emit targets that camera without looking
 * it up.
 */
internal class GalleryItemsFlowCollector(
    private val model: GalleryModeViewModel,
    private val name: String,
    private val unleashed: Unleashed,
) : FlowCollector<GalleryModeManager.TransferUpdate> {

    override suspend fun emit(value: GalleryModeManager.TransferUpdate) {
        // Requesting returns early, so neither the cache write nor the loading-state update below
        // runs for it.
        when (value) {
            is GalleryModeManager.TransferUpdate.Fetching ->
                model.applyPageUpdate(
                    name,
                    value.changedIndex,
                    value.collectedList,
                    value.percentage,
                )
            is GalleryModeManager.TransferUpdate.Fetched ->
                model.refreshPage(name, value.changedIndex, value.collectedList)
            is GalleryModeManager.TransferUpdate.Queued ->
                model.loadPageItems(name, value.changedIndex, value.collectedList)
            is GalleryModeManager.TransferUpdate.Requesting -> return
            is GalleryModeManager.TransferUpdate.Failed ->
                model.applyDownloadResult(
                    name,
                    value.changedIndex,
                    value.collectedList,
                    value.exception,
                    value.showErrorToUser,
                )
            is GalleryModeManager.TransferUpdate.CanceledByUser ->
                model.clearPageCache(value.changedIndex)
            is GalleryModeManager.TransferUpdate.RemovedFromQueue ->
                model.preloadPage(name, value.changedIndex, value.collectedList)
            is GalleryModeManager.TransferUpdate.DeletedOnCamera ->
                model.refreshPage(name, value.changedIndex, value.collectedList)
        }
        // Runs for every kind except Requesting, so the cached list for each camera follows the
        // newest update.
        model.getCachedPages()[name] = value.collectedList
        model.updateLoadingState(name, unleashed)
    }
}
