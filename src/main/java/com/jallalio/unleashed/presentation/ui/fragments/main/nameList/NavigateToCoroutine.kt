package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import entity.NameListProjectEntity
import app.camera.model.ListRow

/**
 * Handles the click on the project/directory list items, pushes the item onto the
 * directory stack and shows its content in [BarcodeNameListViewModel.ScreenState.BROWSER] mode.
 */
class NavigateToCoroutine(
    private val item: ListRow,
    private val viewModel: BarcodeNameListViewModel
) {

    /**
     * Loads the items below [item] and updates the displayed list.
     */
    suspend operator fun invoke() {
        var title = item.title
        val manager = viewModel.nameListProjectManager
        // The fallback is cleared on the item but kept in the local title, which is still passed
        // as clearedTitle.
        if (title == manager.fallbackHeader || title == manager.fallbackFooter) {
            // A fallback title is not kept on the item itself.
            item.title = ""
        } else {
            // The depth is taken before the push. One entry gives the header, two give the footer,
            // and any other depth gives an empty string.
            title = title.ifEmpty {
                when (viewModel.directoryStack.size) {
                    1 -> manager.fallbackHeader
                    2 -> manager.fallbackFooter
                    else -> null
                } ?: ""
            }
        }
        // Resolved against the stack before item is pushed onto it.
        val subItems = manager.getItemsInPath(
            item, viewModel.directoryStack
        )
        viewModel.directoryStack.push(item)
        if (viewModel.directoryStack.size == 1) {
            // On a top-level item, the flag depends on the project's origin and QR feature support.
            val isGotPhotoProject = manager.equalsProjectSourceOfItem(
                item, NameListProjectEntity.ProjectOrigin.GotPhotoOrigin
            )
            // Deeper levels leave progressVisible unchanged.
            viewModel.progressVisible.value = viewModel.callIsQrFeatureSupported() && isGotPhotoProject
        }

        viewModel.viewState.value = BarcodeNameListViewModel.ScreenState.BROWSER

        viewModel.setActiveFolder(
            subItems,
            viewModel.lastBarcode
        ).let {
            // If setActiveFolder returns null, subItems are shown instead, or an empty list if
            // those are null too.
            viewModel.callUpdateItemsList(
                items = it ?: subItems ?: emptyList(),
                editedRow = -1,
                clearedTitle = title
            )
        }
        viewModel.callSetSearchQuery(query = viewModel.lastBarcode)
    }

}
