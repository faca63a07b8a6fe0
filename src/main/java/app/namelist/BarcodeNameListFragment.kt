package app.namelist

import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ListAdapter
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel
import com.jallalio.unleashed.presentation.ui.model.NameListItem

class BarcodeNameListFragment : BarcodeBaseListFragment() {

    private val viewModel by viewModels<BarcodeNameListViewModel>()

    /**
     * Built lazily because the bound reference viewModel::getCurrentSortingChoice obtains the view
     * model as soon as this block runs, so it should not run before the fragment is attached.
     */
    private val adapter: BarcodeProjectNameAdapter by lazy {
        BarcodeProjectNameAdapter(
            getSortingChoice = viewModel::getCurrentSortingChoice,
            onItemClicked = this::onNameListItemClicked,
            onItemsSelected = this::onNameListItemSelected,
            onItemLongClicked = this::onNameListItemLongClicked,
            leadingIconClicked = this::onLeadingIconClicked,
            trailingIconClicked = this::onTrailingIconClicked,
        )
    }

    override fun setupAdapterObservers() {
        super.setupAdapterObservers()

        // When no listener is set, the saved projects are silently dropped.
        viewModel.saveState.observeDebouncing(this, Lifecycle.State.RESUMED) { barcodeProjects ->
            listener?.saveSelectedBarcodeProjects(barcodeProjects)
        }

        viewModel.navigateAppend.observeEventDebouncing(this, Lifecycle.State.RESUMED) { args ->
            val bundle = BarcodeEditorArgs(
                appendQuery = args.uuid, appendQueryName = args.newName, isProject = true
            ).bundle()
            // Opens the editor without a back-stack entry or animation, so the editor replaces
            // this list.
            navigator.launchFragment(
                R.id.kuperFragmentForm, false, false, bundle, BACK_BUTTON_WITHOUT_TITLE
            )
        }
    }

    private fun onNameListItemClicked(item: NameListItem) {
        viewModel.onBarcodeEdited(item)
    }

    private fun onNameListItemSelected(items: List<NameListItem>) {
        viewModel.onProjectsUpdated(items)
    }

    private fun onNameListItemLongClicked(item: NameListItem) {
        viewModel.onBarcodeRemoved(item)
    }

    private fun onLeadingIconClicked(item: NameListItem) {
        viewModel.onBarcodeAppended(item)
    }

    private fun onTrailingIconClicked(item: NameListItem) {
        viewModel.onBarcodeShared(item)
    }

    override fun fetchAllBarcodes() {
        viewModel.fetchNameList()
    }

    override fun adapter(): ListAdapter<*, *> {
        return adapter
    }

    override fun saveEnabled(barcodeStatesValues: BarcodeUiState): Boolean {
        // Saving is allowed in reorder mode even with nothing selected; otherwise at least one
        // item must be selected.
        return viewModel.uiState.value == BarcodeListState.REORDER || adapter.currentList.any { it.selected }
    }

    override fun toolbarTitle(): Int {
        return TitleBarState.EMPTY
    }

    override fun sortColumnHeaders(): Int {
        return R.menu.project_column_list_menu
    }

    override fun sortOrderHeaders(): Int {
        return R.menu.sort_order_menu
    }

}
