package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import androidx.lifecycle.viewModelScope
import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState
import app.camera.model.FolderRowItem
import app.camera.model.ListRow
import app.camera.model.ListRow.RowState
import app.camera.model.NameListTagItem
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel.ScreenState
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel.UiAction
import gallery.showMessage
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.logging.Logger

private suspend inline fun BarcodeNameListViewModel.exportProject(
    importItemInfos: List<ListRow>,
    exportProcess: (List<File>) -> Unit
) {
    // Export runs only while progress is shown; otherwise exportProcess is never called.
    if (actionStateOf.value !is UiAction.ShowProgress)
        return

    val projectFiles = mutableListOf<File>().apply {
        importItemInfos.forEach {
            val projectFile = nameListProjectManager.getProjectFile(it)
            // Rows without a project file are dropped, so exportProcess may get an empty list.
            if (projectFile != null) {
                add(projectFile)
            }
        }
    }
    exportProcess.invoke(projectFiles)
}

private suspend fun BarcodeNameListViewModel.uiStateJob(state: BarcodeUiState?) {
    try {
        // The finally block runs even if this job is cancelled during the 3000 ms wait, so the
        // name state and UI are always reset.
        delay(3000L)
    } finally {
        // Only SENT_EQUAL_CURRENT marks the name done; every other state, including null, reverts
        // it to initial.
        if (state == BarcodeUiState.SENT_EQUAL_CURRENT) {
            callSetNameAsDone()
        } else {
            callSetNameInitial()
        }
        resetUiState()
    }
}

private fun BarcodeNameListViewModel.resetUiState() {
    baseLiveData.value = BarcodeUiState.IDLE
    // The device is told to go idle only when it is connected.
    if (mainDevice?.isConnected() == true) setUiState(BarcodeUiState.IDLE)
}

private class ExportExceptionHandler(val model: BarcodeNameListViewModel) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.log("error while exporting/sharing the project $exception")
        // The dialog is shown from a new coroutine in viewModelScope.
        model.viewModelScope.launch {
            val activityProvider = model.activityProvider.getManagerRegistry()
            activityProvider.dialogManager.showMessage(
                message = model.resourcesManager.getString(R.string.error_exporting_project)
            )
        }
    }
}

// Periodically re-queues the projects that still need syncing and marks them as failed
private class PeriodicSyncCollector(
    private val model: BarcodeNameListViewModel,
    private val fireCount: Ref.LongRef
) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // While the auth prompt is pending, no sync runs; the wait grows by 30 per fire (count 2
        // waits 60).
        if (model.isAuthPromptPending()) {
            model.delayBeforeSync(fireCount.element * 30L)
            fireCount.element++
            return
        }
        when (model.viewStateOf.value) {
            ScreenState.BROWSER_INITIAL -> {
                model.pendingImports.clear()
                model.pendingImports.addAll(
                    model.nameListProjectManager.getProjectsToSync(fireCount.element * 30L)
                        .map {
                            it.setLoadState(FolderRowItem.LoadState.ERROR)
                            it
                        }
                )
                model.loadProjects()
            }
            else -> {
            }
        }
        // The count grows on every fire, even outside BROWSER_INITIAL, so later syncs get larger
        // arguments (0, 30, 60…).
        fireCount.element++

    }
}

private class FromAccountClickHandler(val model: BarcodeNameListViewModel) : (Any) -> Unit {
    override fun invoke(result: Any) {
        model.viewModelScope.launch {
            Logger.log("look-> result received fromAccountClicked")
            model.receivedAuthKey()
            val isValid = model.gotPhotoManager.isCurrentAuthTokenValid()
            model.setAuthPromptPending(isValid)
        }
    }
}

private suspend fun BarcodeNameListViewModel.barcodeNameset1(
    currentName: String,
    scannedName: String
) {
    coroutineScope {
        val items: List<NameListTagItem> =
            nameListProjectManager.getTagItemFromBarcode(
                scannedName,
                pendingItem,
                directoryStack
            )
        items.forEach {
            // Each row update is posted to Main while syncing goes on here; coroutineScope returns
            // only after all of these updates finish.
            launch(Dispatchers.Main) {
                callUpdateItemState(it, RowState.SUCCESS)
            }
            nameListProjectManager.syncItem(it)
            callSetSearchQuery(currentName)
        }
    }

}
