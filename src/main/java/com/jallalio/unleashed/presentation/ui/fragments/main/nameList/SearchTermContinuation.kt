/*
 * Waits half a second, then searches projects within the current directory stack and updates the
 * list; a blank term does nothing after the wait.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import kotlinx.coroutines.delay
import app.logging.Logger

internal suspend fun SearchTermContinuation(
    searchTerm: String,
    model: BarcodeNameListViewModel
) {
    // Debounce typing before searching
    delay(500)
    if (!searchTerm.isBlank()) {
        Logger.debug("Search bounce passed, searching for $searchTerm")
        val contentMap = model.getNameListProjectManager().searchFor(searchTerm, model.getDirectoryStack())
        model.callUpdateItemsList(contentMap, -1, null)
    }
}
