/*
 * Shows one bottom sheet at a time through a state flow and queues the rest. show publishes a
 * sheet unless a different sheet is visible, in which case the new sheet joins a thread-safe FIFO
 * queue. dismiss hides the current sheet when its uuid matches, then hands the oldest queued sheet
 * to show. The flow starts with a placeholder sheet whose dismiss action targets its own uuid.
 */
package app.gallery

import app.camera.model.AccessoryEditSheet
import app.camera.model.BlePairingSheet
import app.camera.model.GeneralDoubleActionExplanationSheet
import app.camera.model.GeneralSingleActionExplanationSheet
import app.camera.model.SheetModel
import app.devices.ResourceProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.logging.Logger
import java.util.concurrent.ConcurrentLinkedQueue

class BottomSheetManager(resourcesManager: ResourceProvider) {
    private val sheetQueue = ConcurrentLinkedQueue<SheetModel>()
    private val initialUuid = "Initial"

    private val _sheetFlow = MutableStateFlow<SheetModel>(
        GeneralSingleActionExplanationSheet(initialUuid,
            "",
            {dismiss(initialUuid)},
            false,
            emptyList(),
            resourcesManager.getString(2131886875),
            resourcesManager.getString(2131886230),
            { }
            )
    )

    val sheetFlow: StateFlow<SheetModel>
        get() = _sheetFlow

    fun dismiss(uuid: String) {
        var newState = _sheetFlow.value
        // A uuid that doesn't match leaves the current sheet unchanged, but the queue is still
        // polled below. If the current sheet is still visible, show puts the polled sheet back at
        // the tail of the queue.
        if (newState.uuid == uuid) {
            newState = when (newState) {
                is GeneralSingleActionExplanationSheet -> newState.copy(isVisible = false)
                is GeneralDoubleActionExplanationSheet -> newState.copy(isVisible = false)
                is BlePairingSheet -> newState.copy(isVisible = false)
                is AccessoryEditSheet -> newState.copy(isVisible = false)
                else -> {newState}
            }
            Logger.instance.info("dismiss bottom sheet, " + newState.title)
        }
        _sheetFlow.value = newState

        val newStateItem = sheetQueue.poll()
        if (newStateItem != null) {
            show(newStateItem)
        }
    }

    fun show(bottomSheetState: SheetModel) {
        // A hidden current sheet is replaced at once, and so is a visible sheet with the same
        // uuid.
        if (_sheetFlow.value.isVisible) {
            if (_sheetFlow.value.uuid != bottomSheetState.uuid) {
                Logger.instance.warn("already displaying a bottom sheet " + _sheetFlow.value.title + ", adding this to the queue " + bottomSheetState.title)
                sheetQueue.add(bottomSheetState)
                return
            }
        }
        Logger.instance.info("display bottom sheet: " + bottomSheetState.title)
        _sheetFlow.value = bottomSheetState
    }

}
