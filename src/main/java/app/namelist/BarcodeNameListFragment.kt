/*
 * Couples a camera scanner view with a project list panel, and turns BarcodeNameListViewModel
 * output into view state. bindView sets up key focus, the sort and share menus, the list adapter
 * and the import rows. bindListeners sends each click, text change and list touch to the view
 * model. bindImportOptionsFlows observes view-model streams: screenState goes through applyMode
 * into sheet, which sets every panel view's visibility and the adapter's modes at once.
 * projectsListAdapter is lateinit and is assigned only in setupProjectList, so sheet and the
 * observers that use the adapter depend on bindView having run first.
 */
package app.namelist

import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ListAdapter
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel
import ui.adapters.ProjectListAdapter
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel.ScreenState
import com.jallalio.unleashed.presentation.ui.helpers.ScrollStateChangeableLayoutManager
import app.camera.model.CameraIconGlyphs
import app.camera.model.ListRow
import databinding.FragmentCameraInformationBindingImpl
import app.layout.SortMenuDriver
import app.layout.ThemeMenuDriver
import app.camera.settings.CameraSettingsProvider
import app.devices.ShareUtils
import pelmeTra.SignalViewModel

/**
 * Most base-class view getters return views from the FragmentCameraInformation binding; four of
 * them return null instead.
 */
class BarcodeNameListFragment : BarcodeBaseListFragment() {


    /**
     * Assigned in setupProjectList; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var projectsListAdapter: ProjectListAdapter

    override val viewModel: BarcodeNameListViewModel by viewModels()
    /**
     * viewModels() scopes this to the fragment, the same owner as viewModel.
     */
    private val activityViewModel: SignalViewModel by viewModels()

    /**
     * Set when the root view claims key focus and cleared when the scan view becomes visible; the
     * scan-visibility observer reads it to decide whether to claim focus again.
     */
    private var searchFocused: Boolean = false

    override fun getCameraInfoView(): CameraInfoView? {
        return binding.cameraInfoView
    }

    override fun getFeatureActionGraphic(): ImageView? {
        return binding.featureIntroductionLayer.actionGraphic
    }

    override fun getFeatureCloseButton(): TextView? {
        return binding.featureIntroductionLayer.closeButton
    }

    override fun getFeatureLearnMoreButton(): Button? {
        return binding.featureIntroductionLayer.featureLearnMoreButton
    }

    override fun getFeatureTitle(): TextView? {
        return binding.featureIntroductionLayer.featureTitle
    }

    /**
     * Each resume asks the base view model to update the AR view with true.
     */
    override fun onResume() {
        super.onResume()
        baseViewModel.updateArView(true)
    }

    override fun getBarcodeAppendIconLayout(): ConstraintLayout? {
        return binding.barcodeAppendIconLayout.barcodeAppendIconLayout
    }

    override fun getBarcodeAppendCenterIcon(): TextView? {
        return binding.barcodeAppendIconLayout.barcodeAppendCenterIcon
    }

    override fun getCountdownProgressBar(): ProgressBar? {
        return binding.barcodeAppendIconLayout.barcodeCountdownProgressbar
    }

    override fun getDeleteBarcodeIcon(): TextView? {
        return binding.deleteBarcodeIcon
    }

    override fun getTriggerButton(): ComposeView? {
        return binding.triggerLayout.triggerButton
    }

    override fun getFirmwareCounterContainer(): FrameLayout? {
        return binding.triggerLayout.firmwareUpdateCounterContainer
    }

    override fun getFirmwareCounterText(): TextView? {
        return binding.triggerLayout.firmwareUpdateCounterTextview
    }

    override fun getFeatureRoot(): ConstraintLayout? {
        return binding.featureIntroductionLayer.root
    }

    /**
     * Returns null, so the base class gets no view for this slot.
     */
    override fun getNullableTextView(): TextView? {
        return null
    }

    override fun getSavedBarcodeList(): ComposeView? {
        return binding.savedBarcodeList
    }

    override fun getModeTitle(): TextView? {
        return binding.modeTitleTextview
    }

    override fun getInfoMessageCompose(): ComposeView? {
        return binding.infoMessageCompose
    }

    override fun getHamburgerButton(): ImageView? {
        return binding.triggerLayout.hamburgerButton
    }

    override fun getHamburgerIconNullable(): ImageView? {
        return null
    }

    override fun getNullableComposeView(): ComposeView? {
        return null
    }

    override fun getNullableImageView(): ImageView? {
        return null
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentCameraInformationBindingImpl {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        return FragmentCameraInformationBindingImpl.inflate(inflater, container, false)
    }

    override fun getCameraSettingsProvider(): CameraSettingsProvider {
        throw AbstractMethodError()
    }

    private fun requestKeyFocus() {
        searchFocused = true

        // The root must be focusable in touch mode and hold focus, or the key listener below never
        // receives hardware keys.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()

        // Hardware back key goes through the view model
        view?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                activityViewModel.trigger()
                // Because the if-else is the lambda's value, onBackPressed's result becomes the
                // listener's return value and tells the view whether back was consumed.
                viewModel.onBackPressed()
            } else {
                // Any other key, and the ACTION_DOWN half of back, returns false so the event
                // keeps propagating.
                false
            }
        }
        // When the scan view shows while focused, the flag is cleared; when it hides while
        // unfocused, focus is claimed again. For example, true with searchFocused true sets it
        // false, and a later false then calls requestKeyFocus, which sets it true.
        observe(baseViewModel.shouldScanVisibility()) { isVisible ->
            if (isVisible && searchFocused) {
                searchFocused = false
            } else if (!isVisible && !searchFocused) {
                requestKeyFocus()
            }
        }
    }

    private fun importOptionsBinding() {
        // The two import rows get string-resource titles and glyph icons; the icon extension at
        // the end of the file turns a glyph into the text the rows expect.
        binding.projectListLayout.projectImportLayout.importFromFileButton.setItemTitle(getString(R.string.nameList_label_addFromFile))
        binding.projectListLayout.projectImportLayout.importFromFileButton.setLeadingIcon(CameraIconGlyphs.Symbol20FolderPlus.icon)
        binding.projectListLayout.projectImportLayout.importFromAccountButton.setItemTitle(getString(R.string.nameList_label_addFromAccount))
        binding.projectListLayout.projectImportLayout.importFromAccountButton.setLeadingIcon(CameraIconGlyphs.Symbol20xDownloadCloud.icon)
    }

    private fun bindMenuIcons() {
        // The driver gets viewModel::getSortState, a function rather than a value, so it reads the
        // sort state by calling it.
        val sortByMenu = SortMenuDriver(
            requireContext(),
            resourcesManager,
            binding.projectListLayout.sortByMenuIcon,
            viewModel::getSortState
        )

        sortByMenu.setOnMenuItemClickListener { selectedId ->
            viewModel.onSortByMenuItemClicked(selectedId)
        }.show()

        // selectedItems is read inside the click lambda, so the share action sees the adapter's
        // selection at the moment an item is chosen, not when the menu is built.
        ThemeMenuDriver(requireContext(), resourcesManager, binding.projectListLayout.shareProjectMenuIcon)
            .setOnMenuItemClickListener { launchId ->
                viewModel.onShareMenuItemClicked(launchId, projectsListAdapter.selectedItems)
            }.show()
    }

    private fun setupProjectList() {
        // The five callbacks, in order, route edit, selection change, delete, append and share
        // requests from list rows to the private forwarding methods below.
        projectsListAdapter = ProjectListAdapter(
            requireContext(),
            themeValues,
            { barcode -> onBarcodeEditRequested(barcode) },
            { selectedBarcodes -> onBarcodeSelectionChanged(selectedBarcodes) },
            { delta -> onBarcodeDeleteRequested(delta) },
            { trigger -> onBarcodeAppendRequested(trigger) },
            { signal -> onBarcodeShareRequested(signal) }
        )
        binding.projectListLayout.projectList.adapter = projectsListAdapter
        // The scrollEnabled observer casts the layout manager to this type; any other layout
        // manager would make that cast throw ClassCastException.
        binding.projectListLayout.projectList.layoutManager = ScrollStateChangeableLayoutManager(requireContext())
    }

    /**
     * Sets five header controls by action kind: NoAction disables all of them; ShowProgress
     * enables action one and the share icon; ShowSuccess enables the three actions; error,
     * warning, info, dialog and message enable only action one. Any other UiAction leaves them as
     * they were.
     */
    private fun updateHeaderState(state: BarcodeNameListViewModel.UiAction) {
        if(state == BarcodeNameListViewModel.UiAction.NoAction){
            binding.projectListLayout.selectionActionOne.isEnabled = false
            binding.projectListLayout.selectionActionTwo.isEnabled = false
            binding.projectListLayout.selectionActionThree.isEnabled = false
            binding.projectListLayout.selectAll.isEnabled = false
            binding.projectListLayout.shareProjectMenuIcon.isEnabled = false
        } else if(state is BarcodeNameListViewModel.UiAction.ShowProgress) {
            binding.projectListLayout.selectionActionOne.isEnabled = true
            binding.projectListLayout.selectionActionTwo.isEnabled = false
            binding.projectListLayout.selectionActionThree.isEnabled = false
            binding.projectListLayout.selectAll.isEnabled = false
            binding.projectListLayout.shareProjectMenuIcon.isEnabled = true
        } else if(state is BarcodeNameListViewModel.UiAction.ShowSuccess) {
            binding.projectListLayout.selectionActionOne.isEnabled = true
            binding.projectListLayout.selectionActionTwo.isEnabled = true
            binding.projectListLayout.selectionActionThree.isEnabled = true
            // Select-all is enabled only when the success value is exactly 1; for example 0 or 2
            // leave it disabled.
            binding.projectListLayout.selectAll.isEnabled = state.value==1
            binding.projectListLayout.shareProjectMenuIcon.isEnabled = false
        } else if(state is BarcodeNameListViewModel.UiAction.ShowError || state is BarcodeNameListViewModel.UiAction.ShowWarning || state is BarcodeNameListViewModel.UiAction.ShowInfo || state is BarcodeNameListViewModel.UiAction.ShowDialog || state is BarcodeNameListViewModel.UiAction.ShowMessage) {
            binding.projectListLayout.selectionActionOne.isEnabled = true
            binding.projectListLayout.selectionActionTwo.isEnabled = false
            binding.projectListLayout.selectionActionThree.isEnabled = false
            binding.projectListLayout.selectAll.isEnabled = false
            binding.projectListLayout.shareProjectMenuIcon.isEnabled = false
        }
    }

    /**
     * Run after super.bindView. The sort and share menus are built before the adapter exists,
     * which works because the share lambda reads the adapter only when clicked.
     */
    override fun bindView() {
        super.bindView()
        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens over the
        // search field.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        requestKeyFocus()
        bindMenuIcons()
        setupProjectList()
        binding.projectListLayout.projectsTitle.isSelected = true
        importOptionsBinding()
        // The launcher gets the id of subFragmentFrame, the container sheet shows for the import,
        // login, tag and QR sub-screens.
        viewModel.setResultLauncher(this, binding.projectListLayout.subFragmentFrame.id)
    }

    private fun onBarcodeAppendRequested(barcodeItem: ListRow) {
        viewModel.onItemEditRequested(barcodeItem)
    }

    private fun onBarcodeEditRequested(barcodeItem: ListRow) {
        viewModel.onNameListItemClicked(barcodeItem)
    }

    private fun onBarcodeDeleteRequested(barcodeItem: ListRow) {
        viewModel.editSingleItem(barcodeItem)
    }

    private fun onBarcodeSelectionChanged(barcodeList: List<ListRow>) {
        viewModel.updateSelectAllState(barcodeList)
    }

    private fun onBarcodeShareRequested(barcodeItem: ListRow) {
        viewModel.onTrailingIconClicked(barcodeItem)
    }

    /**
     * Each listed state passes sheet a full set of flags. Any state not listed reaches else and
     * leaves the views as they were. For example, SEARCH keeps the scanner and list visible, shows
     * the search field and its cancel text, and turns on adapter search navigation.
     */
    private fun applyMode(modeLabel: ScreenState) {
        when (modeLabel) {
            ScreenState.BROWSER -> sheet(
                scanner = true,
                browseProject = true,
                addIcon = false,
                importLayout = false,
                panelVisible = true,
                header = true,
                logout = false,
                edit = true,
                search = true,
                list = true,
                explanation = null,
                subFragment = false,
                editText = false,
                cancel = false,
                bottomMenu = false,
                selectMode = false,
                learnMore = false,
                actionText = false,
                intro = viewModel.shouldShowFeatureIntroduction()
            )

            // Differs from BROWSER only by hiding the back icon and showing the add-project icon.
            ScreenState.BROWSER_INITIAL -> sheet(
                scanner = true,
                browseProject = false,
                addIcon = true,
                importLayout = false,
                panelVisible = true,
                header = true,
                logout = false,
                edit = true,
                search = true,
                list = true,
                explanation = null,
                subFragment = false,
                editText = false,
                cancel = false,
                bottomMenu = false,
                selectMode = false,
                learnMore = false,
                actionText = false,
                intro = viewModel.shouldShowFeatureIntroduction()
            )

            // Shows the import choice rows and hides the list, edit and search icons; explanation
            // false forces the empty-state text hidden.
            ScreenState.IMPORT_CHOICE -> sheet(
                scanner = true,
                browseProject = true,
                addIcon = false,
                importLayout = true,
                panelVisible = true,
                header = true,
                logout = false,
                edit = false,
                search = false,
                list = false,
                explanation = false,
                subFragment = false,
                editText = false,
                cancel = false,
                bottomMenu = false,
                selectMode = false,
                learnMore = false,
                actionText = false,
                intro = viewModel.shouldShowFeatureIntroduction()
            )

            // These six states share one flag set: the scanner is hidden and subFragmentFrame,
            // which hosts their content, is shown.
            ScreenState.API_LOGIN,
            ScreenState.CSV_IMPORT,
            ScreenState.GOT_PHOTO_IMPORT,
            ScreenState.EDIT_TAG,
            ScreenState.ADD_TAG,
            ScreenState.QR_VIEWER -> sheet(
                scanner = false,
                browseProject = true,
                addIcon = false,
                importLayout = false,
                panelVisible = true,
                header = true,
                logout = false,
                edit = false,
                search = false,
                list = false,
                explanation = false,
                subFragment = true,
                editText = false,
                cancel = false,
                bottomMenu = false,
                selectMode = false,
                learnMore = false,
                actionText = false,
                intro = viewModel.shouldShowFeatureIntroduction()
            )

            // Same as the sub-screen states above, but also shows the log-out icon.
            ScreenState.API_PROJECT_LIST -> sheet(
                scanner = false,
                browseProject = true,
                addIcon = false,
                importLayout = false,
                panelVisible = true,
                header = true,
                logout = true,
                edit = false,
                search = false,
                list = false,
                explanation = false,
                subFragment = true,
                editText = false,
                cancel = false,
                bottomMenu = false,
                selectMode = false,
                learnMore = false,
                actionText = false,
                intro = viewModel.shouldShowFeatureIntroduction()
            )

            // Same as BROWSER except the empty-state text is forced hidden and editText turns on
            // search.
            ScreenState.SEARCH -> sheet(
                scanner = true,
                browseProject = true,
                addIcon = false,
                importLayout = false,
                panelVisible = true,
                header = true,
                logout = false,
                edit = true,
                search = true,
                list = true,
                explanation = false,
                subFragment = false,
                editText = true,
                cancel = false,
                bottomMenu = false,
                selectMode = false,
                learnMore = false,
                actionText = false,
                intro = viewModel.shouldShowFeatureIntroduction()
            )

            // Hides header, back and scanner, shows the list with the three edit controls and the
            // bottom menu, and switches the adapter into selection mode.
            ScreenState.EDIT_MODE -> sheet(
                scanner = false,
                browseProject = false,
                addIcon = false,
                importLayout = false,
                panelVisible = true,
                header = false,
                logout = false,
                edit = false,
                search = false,
                list = true,
                explanation = false,
                subFragment = false,
                editText = false,
                cancel = true,
                bottomMenu = true,
                selectMode = true,
                learnMore = false,
                actionText = false,
                intro = viewModel.shouldShowFeatureIntroduction()
            )

            // The panel is hidden, and selectMode null keeps the adapter's selection mode.
            // learnMore is the negation of shouldShowFeatureIntroduction, so the learn-more button
            // shows only when the intro layer is hidden. actionText follows isFeatureAccessible.
            ScreenState.FEATURE_NOT_AVAILABLE -> sheet(
                scanner = true,
                browseProject = false,
                addIcon = false,
                importLayout = false,
                panelVisible = false,
                header = false,
                logout = false,
                edit = false,
                search = false,
                list = false,
                explanation = false,
                subFragment = false,
                editText = false,
                cancel = false,
                bottomMenu = false,
                selectMode = null,
                learnMore = !viewModel.shouldShowFeatureIntroduction(),
                actionText = viewModel.isFeatureAccessible(),
                intro = viewModel.shouldShowFeatureIntroduction()
            ).also {
                // Runs after sheet and sets the alternative-action label and the mode title from
                // the view model.
                binding.featureBlockAlternativeActionText.text = viewModel.getSearchLabel()
                binding.modeTitleTextview.text = viewModel.featureMessage
            }

            // Unlike FEATURE_NOT_AVAILABLE, learn-more and the alternative action always show, and
            // intro null leaves the intro layer as it was.
            ScreenState.FEATURE_GRACE_PERIOD -> sheet(
                scanner = true,
                browseProject = false,
                addIcon = false,
                importLayout = false,
                panelVisible = false,
                header = false,
                logout = false,
                edit = false,
                search = false,
                list = false,
                explanation = false,
                subFragment = false,
                editText = false,
                cancel = false,
                bottomMenu = false,
                selectMode = null,
                learnMore = true,
                actionText = true,
                intro = null
            ).also {
                binding.featureBlockAlternativeActionText.text = viewModel.getSearchLabel()
                binding.modeTitleTextview.text = viewModel.featureMessage
            }

            else -> Unit
        }
    }

    // A null argument leaves the matching view or adapter state unchanged
    private fun sheet(
        scanner: Boolean,
        browseProject: Boolean,
        addIcon: Boolean,
        importLayout: Boolean,
        panelVisible: Boolean,
        header: Boolean,
        logout: Boolean,
        edit: Boolean,
        search: Boolean,
        list: Boolean,
        explanation: Boolean?,
        subFragment: Boolean,
        editText: Boolean,
        cancel: Boolean,
        bottomMenu: Boolean,
        selectMode: Boolean?,
        learnMore: Boolean,
        actionText: Boolean,
        intro: Boolean?,
    ) {
        // One scanner flag drives both the camera info view and the saved-barcode container.
        binding.cameraInfoView.isVisible = scanner
        binding.savedBarcodeContainer.isVisible = scanner
        // Hiding the panel root hides all its children, but their own flags are still applied, so
        // they take effect when the panel shows again.
        binding.projectListLayout.projectListLayoutRoot.isVisible = panelVisible
        binding.projectListLayout.projectsTitle.isVisible = header
        binding.projectListLayout.backIcon.isVisible = browseProject
        binding.projectListLayout.addProjectIcon.isVisible = addIcon
        explanation?.let { binding.projectListLayout.browseProjectExplanation.isVisible = it }
        // Every call sets each view whose flag is non-null, so no earlier state carries over to
        // them.
        binding.projectListLayout.projectImportLayout.projectImportLayout.isVisible = importLayout
        binding.projectListLayout.projectList.isVisible = list
        binding.projectListLayout.logOutIcon.isVisible = logout
        binding.projectListLayout.editIcon.isVisible = edit
        binding.projectListLayout.searchIcon.isVisible = search
        binding.projectListLayout.subFragmentFrame.isVisible = subFragment

        // editText drives the search field, its cancel text and the adapter's search navigation
        // together.
        binding.projectListLayout.searchEdittext.isVisible = editText
        binding.projectListLayout.searchCancelText.isVisible = editText
        projectsListAdapter.setSearchNavigationEnabled(editText)

        // cancel shows the three edit-mode controls: select all, add tag and done.
        binding.projectListLayout.editModeSelectAll.isVisible = cancel
        binding.projectListLayout.editModeAddTag.isVisible = cancel
        binding.projectListLayout.editModeDone.isVisible = cancel
        binding.projectListLayout.bottomEditMenu.isVisible = bottomMenu
        selectMode?.let { projectsListAdapter.setSelectionMode(it) }

        binding.featureBlockedLearnMoreButton.isVisible = learnMore
        binding.featureBlockAlternativeActionText.isVisible = actionText
        intro?.let { binding.featureIntroductionLayer.root.isVisible = it }
    }

    /**
     * Each control forwards to the view model. Some first call dismissSearch so the search field
     * is closed before the view model reacts.
     */
    override fun bindListeners() {
        super.bindListeners()
        // Same back sequence as the hardware key: trigger the signal view model, then call
        // onBackPressed.
        binding.projectListLayout.backIcon.setOnClickListener {
            dismissSearch()
            activityViewModel.trigger()
            viewModel.onBackPressed()
        }
        binding.projectListLayout.addProjectIcon.setOnClickListener {
            viewModel.onAddProjectClicked()
        }
        binding.projectListLayout.searchIcon.setOnClickListener {
            viewModel.onSearchClicked()
        }
        binding.projectListLayout.editIcon.setOnClickListener {
            dismissSearch()
            viewModel.onAddItemClicked()
        }
        binding.projectListLayout.logOutIcon.setOnClickListener {
            viewModel.onLogoutIconClicked()
        }
        binding.projectListLayout.editModeDone.setOnClickListener {
            viewModel.onEditModeDoneClicked()
        }
        binding.projectListLayout.editModeSelectAll.setOnClickListener {
            viewModel.onSelectAllClicked()
        }
        binding.projectListLayout.editModeAddTag.setOnClickListener {
            viewModel.onAddTagClicked()
        }
        binding.projectListLayout.projectImportLayout.importFromFileButton.setOnClickListener {
            viewModel.onImportFromFileClicked()
        }
        binding.projectListLayout.projectImportLayout.importFromAccountButton.setOnClickListener {
            viewModel.onImportFromAccountClicked()
        }
        binding.projectListLayout.searchCancelText.setOnClickListener {
            dismissSearch()
            viewModel.onSearchCancelClicked()
        }
        binding.projectListLayout.searchEdittext.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            // Fires on every change, including the clear done by the clearSearchEvent observer; a
            // null text would be sent as the string "null" because of toString on a nullable.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onSearchQueryChanged(text.toString())
            }
        })

        // Each touch event, not only taps, reaches onEditModeTouched and closes the search.
        binding.projectListLayout.projectList.setOnTouchListener { _, event ->
            viewModel.onEditModeTouched(event)
            dismissSearch()
            // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and
            // rows still get clicks.
            false
        }

        // The three selection actions each pass the adapter's current selection, read when the
        // button is clicked.
        binding.projectListLayout.selectionActionOne.setOnClickListener {
            viewModel.onItemsSelected(projectsListAdapter.selectedItems)
        }

        binding.projectListLayout.selectionActionTwo.setOnClickListener {
            viewModel.onItemsDeselected(projectsListAdapter.selectedItems)
        }

        binding.projectListLayout.selectionActionThree.setOnClickListener {
            viewModel.onDeleteSelectedItems(projectsListAdapter.selectedItems)
        }
        binding.featureBlockedLearnMoreButton.setOnClickListener {
            viewModel.onLearnMoreClicked()
        }

        binding.projectListLayout.selectAll.setOnClickListener {
            viewModel.onEditSelectedItem(projectsListAdapter.selectedItems)
        }
        binding.featureBlockAlternativeActionText.setOnClickListener {
            viewModel.onAlternativeActionClicked()
        }
        binding.featureBlockAlternativeActionText.setOnClickListener { viewModel.onAlternativeActionClicked() }
    }

    /**
     * Observers registered here push view-model output into views; several of them, and sheet, set
     * the same views, so the latest emission decides their state.
     */
    override fun bindImportOptionsFlows() {
        super.bindImportOptionsFlows()
        // Edit-mode changes turn the adapter's QR-code option on or off.
        observe(viewModel.isEditMode) { editModeEnabled -> projectsListAdapter.setQrCodeEnabled(editModeEnabled) }

        observe(viewModel.screenState) { mode -> applyMode(mode) }

        observe(viewModel.statusMessage) { message -> binding.projectListLayout.projectsTitle.text = message }

        // Learn-more opens its page.
        observe(viewModel.intentEvent) { intent -> startActivity(intent) }

        // The emitted value is ignored; each emission opens the system page for granting all-files
        // access, aimed at this app by a package: URI built from the application id.
        observe(viewModel.requestAllFilesAccess()) {
            val uri = Uri.parse("package:" + BuildConfig.APPLICATION_ID)
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
            requireContext().startActivity(intent)
        }

        // The pair's first and second values become the two arguments of setItems.
        observe(viewModel.scrollPosition) { pair ->
            projectsListAdapter.setItems(pair.first, pair.second)
        }

        // True shows the explanation and removes the list from layout; false does the reverse.
        // sheet also sets both views, so whichever runs last wins.
        observe(viewModel.showEmptyState) { isEmpty ->
            binding.projectListLayout.browseProjectExplanation.isVisible = isEmpty
            binding.projectListLayout.projectList.isGone = isEmpty
        }

        observe(viewModel.getMessageEvent2()) { message ->
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }

        // The files are spread as varargs into one share with a fixed MIME type string.
        observe(viewModel.getExportedFilesEvent()) { files ->
            ShareUtils.shareFiles(activity, "vnd.android.cursor.dir/email", *files.toTypedArray())
        }

        // Clearing non-empty text triggers the TextWatcher, which then sends an empty query to the
        // view model.
        observe(viewModel.clearSearchEvent()) { binding.projectListLayout.searchEdittext.text.clear() }
        observe(viewModel.itemsEvent()) {
            // Selection mode is switched on if it is off before the new selection is applied, so
            // the adapter is in selection mode when it receives it.
            if (!projectsListAdapter.isSelectionMode()) projectsListAdapter.setSelectionMode(true)
            projectsListAdapter.updateSelection(it)
        }
        observe(viewModel.uiAction) { state -> updateHeaderState(state) }
        // The select-all label comes from the view model, so it can change with the selection
        // state.
        observe(viewModel.selectAllLabel()) { binding.projectListLayout.editModeSelectAll.text = it }

        // Toggles list scrolling through the layout manager set in setupProjectList; the cast
        // needs that layout manager type.
        observe(viewModel.scrollEnabled()) {
            (binding.projectListLayout.projectList.layoutManager as ScrollStateChangeableLayoutManager).scrollEnabled = it
        }
    }
}

/** The row views take a glyph's text as their leading icon. */
private val CameraIconGlyphs.icon: String get() = glyph
