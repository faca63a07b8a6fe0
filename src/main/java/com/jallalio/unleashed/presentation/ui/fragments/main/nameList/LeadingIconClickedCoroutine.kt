/*
 * Reacts to a tapped row by its type: a folder row with its sync flag set raises the auth-prompt
 * flag, then starts a sync of that row. A tag row toggles its selection, and other rows do
 * nothing.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import app.camera.model.FolderRowItem
import app.camera.model.ListRow
import app.camera.model.NameListTagItem

internal suspend fun leadingIconClickedCoroutine(model: BarcodeNameListViewModel, item: ListRow) {
    when (item) {
        is FolderRowItem -> {
            if (item.isSync) {
                model.setAuthPromptPending(true)
                model.callSyncProjectData(0L, item)
            }
        }

        is NameListTagItem -> {
            // A tag with no matching entry is ignored. An entry not yet done selects the tag, and
            // a done entry deselects it.
            model.nameListProjectManager.findEntryForTag(item)?.let {
                if (!it.isDone) {
                    model.onItemsSelected(listOf(item))
                } else {
                    model.onItemsDeselected(listOf(item))
                }
            }
        }

        else -> Unit
    }
}

private val FolderRowItem.isSync: Boolean get() = sync
