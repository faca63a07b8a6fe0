/*
 * Syncs one folder row, or every row the project manager returns for a project id, and tracks each
 * row's outcome in the view model's shared pendingImports list. Rows go to LOADING, are synced,
 * and then become SUCCESS or ERROR. Each exception type has its own recovery, and the view model
 * is told when the sync process has finished.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import androidx.lifecycle.viewModelScope
import app.gallery.MessageDialog
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.BaseActivity
import app.camera.model.FolderRowItem
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import timber.log.Timber

internal suspend fun syncProjectCoroutine(
    model: BarcodeNameListViewModel,
    item: FolderRowItem?,
    projectId: Long,
) {
    val time = System.currentTimeMillis()
    // This is read before the next lines overwrite the state with LOADING, so it still shows
    // whether this call retries a failed row.
    val isErrorImport = (item?.loadState == FolderRowItem.LoadState.ERROR)
    var importError = false
    // The list is cleared and then filled with only this call's rows, so index lookups below see
    // no stale entries.
    model.pendingImports.clear()
    val toImport =
        if (item != null) listOf(item) else model.nameListProjectManager.getProjectsToSync(
            (projectId)
        )
    toImport.forEach { it.loadState = FolderRowItem.LoadState.LOADING }
    model.pendingImports.addAll(toImport)
    // With nothing to sync, it returns before loading projects or reporting anything.
    if (model.pendingImports.isEmpty()) return
    if (model.viewStateOf.value == BarcodeNameListViewModel.ScreenState.BROWSER_INITIAL) {
        model.loadProjects()
    }
    try {
        if (item == null) {
            val success = model.nameListProjectManager.syncAll((projectId))
            success.forEach { res ->
                val loadedItem = res.key
                val isSuccess = res.value
                val index = model.pendingImports.indexOf(loadedItem)
                loadedItem.loadState =
                    if (isSuccess) FolderRowItem.LoadState.SUCCESS else FolderRowItem.LoadState.ERROR
                // A result for a row that is no longer pending (index -1) is left out.
                if (index != -1) model.pendingImports[index] = loadedItem
            }
        } else {
            val success = model.nameListProjectManager.syncItem(item)
            // A retry of an item that had failed before and failed again
            importError = isErrorImport && !success
            item.loadState =
                if (success) FolderRowItem.LoadState.SUCCESS else FolderRowItem.LoadState.ERROR
            // Index 0 is valid here because a given item makes toImport a one-element list.
            model.pendingImports[0] = item
        }
        val errors =
            model.pendingImports.filter { it.loadState == FolderRowItem.LoadState.SUCCESS || it.loadState == FolderRowItem.LoadState.ERROR }
        // Finishing is reported only once every pending row has reached SUCCESS or ERROR.
        if (errors.size == model.pendingImports.size) {
            model.callSyncProcessFinished(time)
        }
        model.callSetStatusText(null)
        model.autoRetry()
        if (importError) {
            // The dialog is launched in viewModelScope, so this function returns without waiting
            // for an activity.
            model.viewModelScope.launch {
                val activity = model.activityProvider.awaitActivity()
                activity.dialogManager.showMessage(
                    message = model.resourcesManager.getString(R.string.sync_import_error)
                )
            }
        }
    } catch (e: UnknownHostException) {
        // Rows are not marked ERROR here, so they keep whatever load state they had.
        Timber.e(e)
        model.callSetStatusText(model.resourcesManager.getString(R.string.network_unavailable))
        model.autoRetry()
        model.callSyncProcessFinished(time)
    } catch (e: IllegalArgumentException) {
        // An IllegalArgumentException fails every pending row and also asks the user to
        // authenticate.
        Timber.e(e)
        model.pendingImports.forEach({ it.loadState = FolderRowItem.LoadState.ERROR })
        model.callSyncProcessFinished(time)
        model.callAuthenticateUser(false)
    } catch (e: Exception) {
        Timber.e(e)
        model.pendingImports.forEach({ it.loadState = FolderRowItem.LoadState.ERROR })
        model.callSyncProcessFinished(time)
    }
}
