package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import app.camera.model.ListRow
import app.camera.model.NameListTagItem

/**
 * Transitions the state of one or more items between done and pending.
 * Persists the change and sets the new state directly on each [ListRow].
 */
@Suppress("unused")
class SetItemsDoneStateCoroutine(
    private val items: List<ListRow>,
    private val viewModel: BarcodeNameListViewModel,
    private val sent: Boolean
) {

    /**
     * Updates each tag item, then refreshes the edit mode if all items were selected.
     */
    suspend operator fun invoke() {
        // Complete means one fewer than currentItems, for example 4 selected of 5 current items.
        val isSelectionComplete = items.size == viewModel.currentItems.size - 1
        val manager = viewModel.nameListProjectManager
        val editedItems: List<ListRow> = items.map { row ->
            if (manager.isTagItem(row)) {
                // This cast throws if isTagItem accepts a row that is not a NameListTagItem.
                row as NameListTagItem
                manager.saveItemAsDone(row, sent)
                val nextState = if (sent) ListRow.RowState.SENT else ListRow.RowState.INITIAL
                if (!isSelectionComplete) {
                    // Rows are updated one by one unless the whole selection is refreshed below
                    viewModel.callUpdateItemState(row, nextState)
                }
                // Set on every tag row, whether or not it was updated individually above.
                row.state = nextState
            }
            // Non-tag rows pass through unchanged.
            row
        }
        if (isSelectionComplete) {
            // The whole list is refreshed at once instead of row by row.
            viewModel.callEnterEditMode(
                editedItems,
                viewModel.stateBeforeEdit
            )
        }
    }

}
