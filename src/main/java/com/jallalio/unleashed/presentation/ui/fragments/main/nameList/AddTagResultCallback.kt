package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

/**
 * Callback invoked with the result of the add-tag request; notifies the view model.
 */
class AddTagResultCallback(
    private val viewModel: BarcodeNameListViewModel
) : (Any) -> Unit {

    /**
     * Triggered when the add-tag request delivers its result.
     */
    override fun invoke(it: Any) {
        // The result payload is ignored; any delivered result counts as an added item.
        viewModel.onItemAdded()
    }

}
