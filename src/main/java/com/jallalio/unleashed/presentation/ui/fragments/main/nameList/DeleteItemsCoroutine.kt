package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import app.logging.Logger
import app.camera.model.ListRow

/**
 * Handles the user confirmation click on the deletion dialog.
 * Removes the target list items.
 */
@Suppress("unused")
class DeleteItemsCoroutine(
    private val items: List<ListRow>,
    private val viewModel: BarcodeNameListViewModel
) {

    /**
     * Deletes the items and refreshes the UI state.
     */
    suspend operator fun invoke() {
        Logger.log("Confirmed the deletion of items -> $items")
        // Saved before any reload below, so the reloaded view reflects the change.
        viewModel.nameListProjectManager.saveStack(
            items,
            viewModel.directoryStack
        )
        Logger.log("Requested items deleted")
        // Once we deleted the items, we should reload the view
        if (viewModel.directoryStack.isEmpty()) {
            // An empty directory stack means the top-level project list is reloaded.
            viewModel.loadProjects()
        } else if (viewModel.stateBeforeEdit != BarcodeNameListViewModel.ScreenState.SEARCH) {
            // pop() takes the current directory off the stack before it is reloaded.
            viewModel.callLoadDirectoryItem(viewModel.directoryStack.pop())
        } else if (viewModel.stateBeforeEdit == BarcodeNameListViewModel.ScreenState.SEARCH) {
            val query = viewModel.searchQuery
            // With no stored query, the search results are left as they are.
            if (query != null) {
                viewModel.onSearchQueryChanged(query)
            }
        }
    }

}
