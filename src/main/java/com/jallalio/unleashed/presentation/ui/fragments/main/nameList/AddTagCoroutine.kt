package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import com.jallalio.unleashed.R
import app.camera.settings.withArguments
import app.tags.AddTagFragment

/**
 * Starts the [AddTagFragment] flow to create or add an item.
 */
class AddTagCoroutine(
    private val viewModel: BarcodeNameListViewModel,
    private val id: Long,
    private val title: String,
    private val code: String
) {

    /**
     * Shows the add-tag screen and switches the view state to
     * [BarcodeNameListViewModel.ScreenState.ADD_TAG].
     */
    operator fun invoke() {
        // Without a resultLauncher nothing is shown, but the state and status message below still
        // switch to ADD_TAG.
        viewModel.getResultLauncher()?.showChildWithResult(
            childFragment = AddTagFragment()
                .withArguments(id, title, code),
            requestKey = "AddTagRequest",
            onResult = AddTagResultCallback(viewModel)
        )
        viewModel.viewState.value = BarcodeNameListViewModel.ScreenState.ADD_TAG
        viewModel.getStatusMessageOf().value = viewModel.resourcesManager.getString(
            R.string.unleashed_tags_item_add_new_subtitle
        )
    }

}
