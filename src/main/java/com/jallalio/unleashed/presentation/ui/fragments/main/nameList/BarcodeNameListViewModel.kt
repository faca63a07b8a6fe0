/*
 * Drives a name-list screen that browses the projects, folders and tags kept by
 * nameListProjectManager, and shows row by row how barcodes sent to the connected unit are
 * progressing. User actions enter through public or internal methods, and the manager does the
 * storage work, mostly on Dispatchers.IO. Every list change ends in updateObjectList, which sets
 * currentList and posts the list with the index of the changed row. The directoryNavigation stack
 * holds the opened path: openDirectory pushes the row it opens, so each refresh pops the top first
 * and reopens it, and loadProjects clears the stack to return to the root. A ScreenState LiveData
 * records which part of the screen is shown and decides back handling, while the barcode callbacks
 * from BaseBarcodeViewModel move rows through the RowState values. Flows that open child fragments
 * go through activityResultLauncher, which stays null until initResultLauncher has run, so until
 * then those flows open nothing.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import timber.log.Timber
import androidx.lifecycle.viewModelScope
import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState
import app.camera.model.FolderRowItem
import app.camera.model.ListRow
import app.camera.model.ListRow.RowState
import app.camera.model.NameListTagItem
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel.ScreenState
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel.UiAction
import app.gallery.MessageDialog
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import app.logging.Logger
import analytics.AnalyticsEvent
import app.gallery.ManagerRegistry
import entity.NameListTagEntity
import app.gallery.FilePickerLauncher
import app.tags.AddTagFragment
import app.camera.settings.withArguments
import network.SavedCredentials
import com.jallalio.unleashed.presentation.ui.activities.BaseActivity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.barcode.ui.BaseBarcodeViewModel
import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState as BarcodeState
import app.bluetooth.BluetoothConnector
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import app.devices.ResourceProvider as ResourcesManager
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import app.camera3.BarcodeDataContainer
import app.unleashed.VirtualCameraController as VirtualDevice
import tagedit.ui.EditTagFragment
import app.camera.settings.withSelectedItem as withEditTagArgs
import app.camera.settings.withJobSubjects as withImportMapperArgs
import app.camera.settings.withAutoSignIn as withLoginArgs
import app.camera.settings.withQrData as withQrCodeArgs
import feature.unlock.Feature
import feature.unlock.FeatureStatus
import feature.unlock.FeatureUnlockManager
import firmware.update.FirmwareUpdateManager
import ui.gotphotoimport.GotPhotoImportMapperFragment
import app.layout.DimensionConverter
import java.util.Stack
import app.velrovik.VelroVikFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import app.login.ApiLoginFragment
import app.gallery.ChildFragmentLauncher as ActivityResultLauncherHolder
import app.gallery.AppSettingsManager
import app.gallery.AppStateManager
import app.gallery.BarcodeLogManager
import app.gallery.ErrorInjectionManager
import app.gallery.FileExportManager
import app.gallery.FileManager
import app.gallery.GotPhotoManager
import app.gallery.MessageListManager
import app.gallery.NameListProjectManager
import app.gallery.SharedPreferencesManager
import app.gallery.VibrationHelper
import app.device.decode.ConstantTableMapper
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.camera.model.InitialPlusRow
import app.camera.model.StyleSpec as NameListMenuItem
import app.camera.model.ResourceStyle as NameListShareMenuItem
import app.camera.model.NameListGroup
import app.camera.model.SortOrder
import app.camera.model.SortingChoice
import app.csv2.NetworkChecker
import app.camera3.ProtocolContainer
import app.settings2.ResourceKey.DataKey
import app.activity.ActivityProvider
import qr.QrFragment
import table.EncodingTableManager

/**
 * Collects the stored project file of each given row and hands the list to exportProcess. Because
 * the function is inline, the lambda is placed into this suspend body, so exportProcess may itself
 * call suspend functions.
 */
private suspend inline fun BarcodeNameListViewModel.exportProject(
    importItemInfos: List<ListRow>,
    exportProcess: (List<File>) -> Unit
) {
    // Proceeds only while the current UI action is ShowProgress. Any other action, NoAction
    // included, returns without calling exportProcess.
    if (actionStateOf.value !is UiAction.ShowProgress)
        return

    val projectFiles = mutableListOf<File>().apply {
        importItemInfos.forEach {
            val projectFile = nameListProjectManager.getProjectFile(it)
            // Rows for which getProjectFile returns null add nothing. Two rows with one missing
            // file give a one-element list, and rows with no files give an empty list that is
            // still passed on.
            if (projectFile != null) {
                add(projectFile)
            }
        }
    }
    exportProcess.invoke(projectFiles)
}

/**
 * Holds the shown barcode state for three seconds and then puts the rows back. After
 * SENT_EQUAL_CURRENT the SUCCESS rows become ACTIVE through setNameAsDone; after any other state
 * the ERROR and SUCCESS rows become INITIAL through setNameInitial. resetUiState follows in both
 * cases.
 */
private suspend fun BarcodeNameListViewModel.uiStateJob(state: BarcodeUiState?) {
    try {
        delay(3000L)
    } finally {
        // The finally block is entered whether the delay ends normally or because the calling
        // coroutine was cancelled.
        if (state == BarcodeUiState.SENT_EQUAL_CURRENT) {
            callSetNameAsDone()
        } else {
            callSetNameInitial()
        }
        resetUiState()
    }
}

/**
 * Writes IDLE straight into the base class's current-state LiveData. Only while mainDevice reports
 * a connection is IDLE also routed through setUiState, whose override here acts on it when the
 * base class accepts it. LiveData.value may only be set on the main thread, so callers must be on
 * it.
 */
private fun BarcodeNameListViewModel.resetUiState() {
    baseLiveData.value = BarcodeUiState.IDLE
    if (mainDevice?.isConnected() == true) setUiState(BarcodeUiState.IDLE)
}

/**
 * Exception handler for export and share work. It logs the failure and then starts a new coroutine
 * in viewModelScope to show the export-error message, because handleException itself cannot
 * suspend.
 */
private class ExportExceptionHandler(val model: BarcodeNameListViewModel) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.log("error while exporting/sharing the project $exception")
        model.viewModelScope.launch {
            val activityProvider = model.activityProvider.getManagerRegistry()
            activityProvider.dialogManager.showMessage(
                message = model.resourcesManager.getString(R.string.error_exporting_project)
            )
        }
    }
}

// Periodically re-queues the projects that still need syncing and marks them as failed
private class PeriodicSyncCollector(
    private val model: BarcodeNameListViewModel,
    private val fireCount: Ref.LongRef
) :
    FlowCollector<Unit> {
    /**
     * Runs once per tick. fireCount is a Ref shared with whoever created the collector, so the
     * count survives between ticks and grows by one on every path. While an auth prompt is
     * pending, a tick only waits fireCount × 30 ms and then ends; for example, the fourth tick,
     * with a count of 3, waits 90 ms. Otherwise, and only on the BROWSER_INITIAL screen, the
     * projects that getProjectsToSync returns for the same count × 30 value replace
     * pendingImports, and loadProjects then copies their load states onto the matching folder
     * rows.
     */
    override suspend fun emit(value: Unit) {
        if (model.isAuthPromptPending()) {
            model.delayBeforeSync(fireCount.element * 30L)
            fireCount.element++
            return
        }
        when (model.viewStateOf.value) {
            ScreenState.BROWSER_INITIAL -> {
                // pendingImports is projectList itself, and clear followed by addAll replaces its
                // whole content, so folders from an earlier tick that are no longer returned drop
                // out.
                model.pendingImports.clear()
                model.pendingImports.addAll(
                    model.nameListProjectManager.getProjectsToSync(fireCount.element * 30L)
                        .map {
                            it.loadState = FolderRowItem.LoadState.ERROR
                            it
                        }
                )
                model.loadProjects()
            }
            else -> {
            }
        }
        fireCount.element++

    }
}

/**
 * A result callback written as a function object. The result value is ignored; a coroutine on
 * viewModelScope runs receivedAuthKey and then stores into authPromptPending whether
 * gotPhotoManager reports a valid token. PeriodicSyncCollector checks that flag before each sync.
 */
private class FromAccountClickHandler(val model: BarcodeNameListViewModel) : (Any) -> Unit {
    override fun invoke(result: Any) {
        model.viewModelScope.launch {
            Logger.log("look-> result received fromAccountClicked")
            model.receivedAuthKey()
            val isValid = model.gotPhotoManager.isCurrentAuthTokenValid()
            model.setAuthPromptPending(isValid)
        }
    }
}

/**
 * Marks each tag row found for the scanned name as SUCCESS and syncs it. The manager resolves
 * scannedName relative to the last sent row and the open path. For every result, a child coroutine
 * on Main updates the row (updateItemState ignores rows not in the current list), the item is
 * synced here, and the search query is set to currentName. coroutineScope returns only after those
 * Main children end. An empty result does nothing, and the query is left unchanged.
 */
private suspend fun BarcodeNameListViewModel.barcodeNameset1(
    currentName: String,
    scannedName: String
) {
    coroutineScope {
        val items: List<NameListTagItem> =
            nameListProjectManager.getTagItemFromBarcode(
                scannedName,
                pendingItem,
                directoryStack
            )
        items.forEach {
            launch(Dispatchers.Main) {
                callUpdateItemState(it, RowState.SUCCESS)
            }
            nameListProjectManager.syncItem(it)
            callSetSearchQuery(currentName)
        }
    }

}


class BarcodeNameListViewModel(
    resourcesManager: ResourcesManager,
    mainRepository: UnleashedManager,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: ParameterMapper,
    messageListManager: MessageListManager,
    errorInjectionManager: ErrorInjectionManager,
    bleManager: BluetoothConnector,
    constantMapper: ConstantTableMapper,
    errorCodeMapper: ErrorMapper,
    tableManager: EncodingTableManager,
    appSettingManager: AppSettingsManager,
    uiDimensionHelper: DimensionConverter,
    vibrationManager: VibrationHelper,
    featureUnlockManager: FeatureUnlockManager,
    sharedPreferencesManager: SharedPreferencesManager,
    barcodeLoggerManager: BarcodeLogManager,
    appStateManager: AppStateManager,
    internal val gotPhotoManager: GotPhotoManager,
    private val networkStatusHelper: NetworkChecker,
    private val fileManager: FileManager,
    @get:JvmName("activityProviderRef") internal val activityProvider: ActivityProvider,
    @get:JvmName("nameListProjectManagerRef") internal val nameListProjectManager: NameListProjectManager,
    internal val fileExportManager: FileExportManager
) : BaseBarcodeViewModel(
    resourcesManager,
    mainRepository,
    firmwareUpdateManager,
    cameraSettingMapper,
    messageListManager,
    errorInjectionManager,
    bleManager,
    constantMapper,
    errorCodeMapper,
    tableManager,
    appSettingManager,
    uiDimensionHelper,
    vibrationManager,
    featureUnlockManager,
    sharedPreferencesManager,
    barcodeLoggerManager,
    appStateManager
) {

    override val screenTitle: String
        get() = resourcesManager.getString(R.string.nav_items_bought)

    override fun getDefaultTriggerAreaConfig() = TriggerAreaConfig.NoTriggerConfig

    companion object

    // Names the list's helpers and the code below use for this view model's state and for the
    // base class's barcode handling.
    private var authPromptPending = false
    // Set only by onTrialInfoDismissed. Once it is true, checkIfFeatureEnabled and
    // getFeatureStatusMessage skip the message branches that test it.
    private var trialInfoDismissed = false
    // The last container seen by processBarcodeContainer, cleared by onBarcodeNotAvailable. Its
    // barcode is read as currentBarcode before the base handlers run, and serves as the previous
    // barcode that confirmations and failures are compared with.
    private var lastBarcodeData: BarcodeDataContainer? = null
    // Null when checkIfFeatureEnabled found nothing to report, in which case the projects load.
    // Otherwise it holds the message that goes with a FEATURE_* screen state. onFeatureUnlocked
    // clears it.
    internal var featureMessage: String? = null
    // Only onFeatureUnlocked changes it, setting it to false.
    internal var isFeatureLocked: Boolean = true
    internal val actionStateOf: LiveData<UiAction> get() = _uiAction
    // Returns the same LiveData as getViewStateOf below; the JvmName stops this getter from
    // clashing with that function on the JVM.
    @get:JvmName("viewStateOfValue")
    internal val viewStateOf: MutableLiveData<ScreenState> get() = _screenState
    internal fun getViewStateOf(): MutableLiveData<ScreenState> = _screenState
    internal fun getStatusMessageOf(): MutableLiveData<String> = _title
    internal fun getExportedFilesOf(): SingleEventLiveData<List<File>> = _importQrCodeImage
    // Exposes projectList itself rather than a copy, so clearing or filling it changes the list
    // that loadProjects reads folder load states from.
    internal val pendingImports: MutableList<FolderRowItem> get() = projectList
    // The JvmName stops this getter from clashing with getDirectoryStack below; both return
    // directoryNavigation.
    @get:JvmName("directoryStackValue")
    internal val directoryStack: Stack<ListRow> get() = directoryNavigation
    internal fun getDirectoryStack(): Stack<ListRow> = directoryNavigation
    // The row that was SENDING when sendBarcode last succeeded. Tag lookups take it as context.
    internal val pendingItem: ListRow? get() = lastSentItem
    internal val currentItems: List<ListRow> get() = objectList
    internal val stateBeforeEdit: ScreenState? get() = screenStateBackUp
    internal val lastBarcode: String get() = latestUpdatedTag
    internal val progressVisible: MutableLiveData<Boolean> get() = _showScanFab
    internal val connectedDevice get() = mainDevice
    internal fun getResultLauncher(): ActivityResultLauncherHolder? = activityResultLauncher
    internal fun getActivityProvider(): ActivityProvider = activityProvider
    internal fun getFileManager(): FileManager = fileManager
    internal fun getNameListProjectManager(): NameListProjectManager = nameListProjectManager
    internal fun isAuthPromptPending(): Boolean = authPromptPending
    internal fun setAuthPromptPending(pending: Boolean) {
        authPromptPending = pending
    }
    internal suspend fun delayBeforeSync(millis: Long) = delay(millis)
    internal suspend fun callSetNameAsDone() = setNameAsDone()
    internal suspend fun callSetNameInitial() = setNameInitial()
    internal suspend fun callSetNameSending(item: ListRow) = setNameSending(item)
    internal fun callUpdateItemState(item: ListRow, state: RowState) = updateItemState(item, state)
    // editedRow is posted as the index of the changed row; -1 means no row changed.
    internal fun callUpdateItemsList(items: List<ListRow>, editedRow: Int, clearedTitle: String?) =
        updateObjectList(items, editedRow, clearedTitle)
    internal fun callSetSearchQuery(query: String?) {
        searchQuery = query
    }
    // A null text is ignored and the title keeps its value. Otherwise the title is posted, so this
    // may be called from any thread.
    internal fun callSetStatusText(text: String?) {
        if (text != null) _title.postValue(text)
    }
    internal suspend fun callLoadDirectoryItem(item: ListRow) = openDirectory(item)
    internal fun callEnterEditMode(items: List<ListRow>?, previousState: ScreenState?) =
        openEditMode(items, previousState)
    internal suspend fun callIsQrFeatureSupported(): Boolean = isQrFeatureSupported()
    internal suspend fun callSyncProcessFinished(startTime: Long) = syncProcessFinished(startTime)
    internal suspend fun callSyncProjectData(startTime: Long, folder: FolderRowItem?) = syncProjects(startTime, folder)
    internal suspend fun callAuthenticateUser(showLoginDialog: Boolean) = authenticateUser(showLoginDialog)
    // Builds an ImportProjectFromUriJob with a new Ref.BooleanRef and invokes it with
    // viewModelScope, whose context is extended with Dispatchers.IO.
    internal fun callImportProjectFromUri(uri: Uri, overwrite: Boolean = false) =
        ImportProjectFromUriJob(this, Ref.BooleanRef(), uri, overwrite)(viewModelScope + Dispatchers.IO)
    // Restarts the periodic sync. Any earlier ticker job is cancelled first, so two never run side
    // by side.
    internal fun autoRetry() = syncAllProjectsPeriodically()
    internal fun onItemsSelected(items: List<ListRow>) = setItemsSentState(items, true)
    internal fun onItemsDeselected(items: List<ListRow>) = setItemsSentState(items, false)
    internal fun startGotPhotoImport(jobId: String, subjects: List<GotPhotoJobSubjectsListResponse>) =
        onGotPhotoJobSelected(jobId, subjects)
    // The dialog is shown from a coroutine launched on viewModelScope.
    internal fun showMessage(message: String) {
        viewModelScope.launch {
            activityProvider.getManagerRegistry().dialogManager.showMessage(message = message)
        }
    }
    @get:JvmName("viewStateValue")
    internal val viewState: MutableLiveData<ScreenState> get() = _screenState

    // The names the name-list screen calls this view model's operations and states by.
    private val _requestAllFilesAccess = SingleEventLiveData<Unit>()
    internal fun setResultLauncher(fragment: Fragment, containerId: Int) = initResultLauncher(fragment, containerId)
    internal fun onItemEditRequested(item: ListRow) {
        viewModelScope.launch { leadingIconClickedCoroutine(this@BarcodeNameListViewModel, item) }
    }
    internal fun editSingleItem(item: ListRow) = onNameListItemLongClicked(item)
    internal fun updateSelectAllState(items: List<ListRow>) = onSelectionChanged(items)
    internal fun getSortState(): Pair<SortingChoice, SortOrder> = getSortInfo()
    internal fun onAddItemClicked() = onEditModeClicked()
    internal fun onEditModeDoneClicked() = closeEditMode()
    internal fun onAddTagClicked() = onAddItem()
    internal fun onImportFromFileClicked() = importFromStorageClicked()
    internal fun onImportFromAccountClicked() = onFromAccountClicked()
    internal fun onEditModeTouched(event: MotionEvent) = onTouchEvent(event)
    /** The header's edit button: enabled only for a single selected tag. */
    internal fun onEditSelectedItem(items: List<ListRow>) = onEditTagClicked(items)
    /** The feature banner's alternative to the list is the search. */
    internal fun onAlternativeActionClicked() = onSearchClicked()
    internal fun isFeatureAccessible(): Boolean = isFeatureEnabled
    internal fun getSearchLabel(): CharSequence = getSearchText()
    /** Whether the feature introduction shows on this launch (decided once, when the screen opens). */
    fun shouldShowFeatureIntroduction(): Boolean = isFirstLaunch()
    /** The screen is shown again (true) or left (false): listening to the unit resumes or stops. */
    internal fun updateArView(visible: Boolean) = if (visible) resumeListening() else unregisterListener()
    /** True while the search field, not the list, takes the keys. */
    internal fun shouldScanVisibility(): LiveData<Boolean> = _screenState.map { it == ScreenState.SEARCH }
    /** Tag rows offer their QR code only while the QR feature is available. */
    internal val isEditMode: LiveData<Boolean> get() = showScanFab
    internal val statusMessage: LiveData<String> get() = title
    internal fun requestAllFilesAccess(): LiveData<Unit> = _requestAllFilesAccess
    /** An import was refused access to the file: the screen opens the all-files access settings. */
    internal fun callRequestAllFilesAccess() = _requestAllFilesAccess.postValue(Unit)
    internal val scrollPosition: LiveData<Pair<List<ListRow>, Int>> get() = objectListPair
    internal val showEmptyState: LiveData<Boolean> get() = closeSearch
    internal fun getMessageEvent2(): LiveData<String> = showSearchResultError
    internal fun getExportedFilesEvent(): LiveData<List<File>> = importQrCodeImage
    internal fun clearSearchEvent(): LiveData<Boolean> = closeSearchView
    internal fun itemsEvent(): LiveData<List<ListRow>?> = selectedItems
    internal fun selectAllLabel(): LiveData<String> = selectAllLabel
    /** Scrolling stops while a long press holds a row, until the finger lifts. */
    internal fun scrollEnabled(): LiveData<Boolean> = isBackEnabled
    // Only records the dismissal. The flag is read when checkIfFeatureEnabled builds its message,
    // which the code here starts from init.
    fun onTrialInfoDismissed() {
        trialInfoDismissed = true
    }
    private fun isTrialInfoDismissed(): Boolean = trialInfoDismissed
    // Barcode comparison from the base class. It is used throughout as the equality test between a
    // barcode and a row code, or between a new barcode and the previous one.
    private fun isBarcodeValid(cameraBarcode: String?, inputBarcode: String?) =
        isBarcodeMatching(cameraBarcode, inputBarcode)
    // May return null, in which case setActiveFolder marks no row as active.
    private fun parseBarcodes(barcode: String?) = splitBarcodes(barcode)
    private val barcodeState: MutableLiveData<BarcodeState> get() = getCurrentState()
    // barcodeState and baseLiveData both return getCurrentState(), the base class's LiveData of
    // the shown barcode state.
    internal val baseLiveData: MutableLiveData<BarcodeState> get() = getCurrentState()
    // A view onto the base class's timeoutJob: reading, cancelling or replacing it here acts on
    // that same job.
    private var barcodeStateJob: Job?
        get() = timeoutJob
        set(value) {
            timeoutJob = value
        }
    // While a blank barcode (the right trigger's space) is in flight, the shown state is kept.
    private val isRightTriggerActivated: Boolean get() = hasSentBarcode()
    private val currentBarcode: String? get() = lastBarcodeData?.barcode
    private val openIntent get() = protectedIntentEvent
    private val BarcodeDataContainer.barcodeString: String get() = barcode
    private fun updateBarcodeView(data: BarcodeDataContainer? = null) = updateInfoText(data)
    private fun updateLatestBarcode(barcode: String) = transformAndShowBarcode(barcode)
    private fun updateBarcodeState(state: BarcodeState) = setUiState(state)
    private val BaseActivity.dialogHelper: MessageDialog get() = managers.dialogManager
    private val BaseActivity.filePicker: FilePickerLauncher get() = managers.filePickerManager
    // A null Uri from enqueuePick is dropped, so onPicked runs only with a non-null Uri.
    private fun FilePickerLauncher.pickFile(type: String, title: String, onPicked: (Uri) -> Unit) =
        enqueuePick(type, title) { uri -> uri?.let(onPicked) }
    private fun NetworkChecker.isOnline(): Boolean = isConnected()
    private fun GotPhotoManager.getSavedAccount(): SavedCredentials? = getSessionCredentials()
    private val SavedCredentials.userName: String? get() = username
    private fun GotPhotoManager.logout() = clearSession()
    // Counts as signed in whenever saved session credentials exist; token validity is not checked
    // here.
    private fun GotPhotoManager.isAuthenticated(): Boolean = getSessionCredentials() != null
    // Ignores the FileExportManager receiver. Each row is mapped to its project file by
    // nameListProjectManager, keeping the order of the rows.
    private suspend fun FileExportManager.exportProjects(items: List<ListRow>): List<File> =
        items.map { nameListProjectManager.getProjectFile(it) }
    private suspend fun FileExportManager.saveFiles(files: List<File>) =
        ExportFilesCoroutine(files, this@BarcodeNameListViewModel).invoke()
    // Reads the contents of the row that openDirectory has just pushed. A folder row also becomes
    // the selected project and is loaded with loadItemsWithCount, of whose result only the list is
    // kept. Any other row is looked up by getItemsInPath together with its parents.
    private suspend fun NameListProjectManager.getFolderItems(item: ListRow): List<ListRow> {
        // The folder is already on the stack; its contents are looked up below its parents.
        val parents = Stack<ListRow>().apply { addAll(directoryNavigation.dropLast(1)) }
        if (item is FolderRowItem) selectedProjectId = item.id
        // Example: with the stack [P, F1, F2] after opening F2, the parents passed are [P, F1].
        return if (item is FolderRowItem) loadItemsWithCount(item).first else getItemsInPath(item, parents)
    }
    private suspend fun NameListProjectManager.searchItems(query: String) = searchItems(query, directoryNavigation)
    private suspend fun NameListProjectManager.deleteItems(items: List<ListRow>) = deleteItems(items, directoryNavigation)
    // Opens AddTagFragment with the project id and both grouping names under the key
    // "AddTagRequest"; its result refreshes the list through onItemAdded. Without a launcher
    // nothing opens and the result is null.
    private suspend fun NameListProjectManager.addItem(projectId: Long, firstGrouping: String, secondGrouping: String) =
        activityResultLauncher?.launchForResult(
            AddTagFragment().withArguments(projectId, firstGrouping, secondGrouping), "AddTagRequest"
        ) { onItemAdded() }

    override fun resetSession() {
        // The unit went away: a row still SENDING is marked ERROR.
        handlePowerDown()
    }

    // lastBarcodeData is set only after the base call returns. Anything reached during that call
    // that reads currentBarcode therefore still sees the previous container.
    override suspend fun processBarcodeContainer(cameraContainer: BarcodeDataContainer) {
        super.processBarcodeContainer(cameraContainer)
        lastBarcodeData = cameraContainer
    }

    // Set in sendBarcode to the row that was SENDING at that moment. Tag lookups take it as
    // context.
    private var lastSentItem: ListRow? = null
    // Whether the last onSelectionChanged covered every row except the add row. onSelectAllClicked
    // toggles based on it.
    private var isAllSelected: Boolean = false
    // The state to return to when edit mode closes. openEditMode sets it and closeEditMode clears
    // it.
    private var screenStateBackUp: ScreenState? = null
    internal var searchQuery: String? = null
    // Null until initResultLauncher runs. Every child-fragment flow calls it with ?., so before
    // that those flows open nothing.
    private var activityResultLauncher: ActivityResultLauncherHolder? = null
    // The running ticker coroutine. syncAllProjectsPeriodically cancels it before starting a new
    // one.
    private var periodicSyncJob: Job? = null
    private var preSearchScreenState: ScreenState? = null
    // The running search. Each new query cancels it before starting its own search.
    private var projectSearchJob: Job? = null

    // The last barcode reported by the unit. It starts as a resource string, is replaced by every
    // initial or confirmation barcode, and is compared with row codes to decide which rows are
    // active.
    private var latestUpdatedTag: String = resourcesManager.getString(2131886357)
    // The stack of opened rows: the top is the folder shown, and an empty stack means the project
    // root. openDirectory pushes, refreshes pop and reopen, and loadProjects clears it.
    private var directoryNavigation = Stack<ListRow>()
    // Allows the login dialog of authenticateUser. It is turned off as soon as that dialog is
    // shown or declined, and back on after a login result.
    private var isLoginPromptEnabled: Boolean = true
    // Folders whose sync state must survive list reloads. syncProjects holds a folder here while
    // it syncs, and PeriodicSyncCollector refills the list. loadProjects copies each entry's
    // loadState onto the matching row.
    private val projectList: MutableList<FolderRowItem> = ArrayList()
    // Starts true and is cleared only by onFeatureUnlocked. While it is true, a virtual device
    // always gets a feature message.
    private var isFirstTimeRun: Boolean = true
    // The backing list of objectList. Only updateObjectList replaces it, so it is always the list
    // most recently posted.
    private var currentList: List<ListRow> = emptyList()

    // Starts in BROWSER_INITIAL; checkIfFeatureEnabled may switch it to a FEATURE_* state.
    private val _screenState = MutableLiveData(ScreenState.BROWSER_INITIAL)
    private val _closeSearch = MutableLiveData(true)
    private val _title = MutableLiveData(resourcesManager.getString(2131886800))
    private val _showMainProgress = SingleEventLiveData<Boolean>()
    private val _showSearchResultError = SingleEventLiveData<String>()
    private val _importQrCodeImage = SingleEventLiveData<List<File>>()
    private val _closeSearchView = SingleEventLiveData<Boolean>()
    private val _selectedItems = SingleEventLiveData<List<ListRow>?>()
    private val _uiAction = MutableLiveData<UiAction>(UiAction.NoAction)
    private val _selectAllLabel = MutableLiveData(resourcesManager.getString(2131886686))
    // False from a long press until the finger lifts in edit mode (see onTouchEvent).
    private val _isBackEnabled = MutableLiveData(true)
    private val _showScanFab = MutableLiveData(false)
    // Each post carries the full list plus the index of the row that changed, or -1 when none
    // changed.
    private val _objectListPair = MutableLiveData<Pair<List<ListRow>, Int>>()

    // Kotlin runs initializers in textual order, so every stored property above is set before this
    // launch starts the feature check. The check runs once per view model.
    init {
        viewModelScope.launch {
            checkIfFeatureEnabled()
        }
    }

    private val objectList: List<ListRow>
        get() = currentList

    val closeSearchView: SingleEventLiveData<Boolean>
        get() = _closeSearchView

    val selectedItems: SingleEventLiveData<List<ListRow>?>
        get() = _selectedItems

    val uiAction: LiveData<UiAction>
        get() = _uiAction

    val closeSearch: LiveData<Boolean>
        get() = _closeSearch

    val isBackEnabled: LiveData<Boolean>
        get() = _isBackEnabled

    val showScanFab: LiveData<Boolean>
        get() = _showScanFab

    val objectListPair: LiveData<Pair<List<ListRow>, Int>>
        get() = _objectListPair

    @get:JvmName("nameListTitle")
    val title: LiveData<String>
        get() = _title

    val screenState: LiveData<ScreenState>
        get() = _screenState

    val importQrCodeImage: SingleEventLiveData<List<File>>
        get() = _importQrCodeImage

    val showSearchResultError: SingleEventLiveData<String>
        get() = _showSearchResultError

    val selectAllLabel: LiveData<String>
        get() = _selectAllLabel

    val showMainProgress: SingleEventLiveData<Boolean>
        get() = _showMainProgress

    // True for a virtual device, while the Beta trial is active, or while the screen is in
    // FEATURE_GRACE_PERIOD. For example, a real unit whose status was Remaining reaches
    // FEATURE_GRACE_PERIOD in checkIfFeatureEnabled and therefore counts as enabled.
    val isFeatureEnabled: Boolean
        get() = connectedDevice is VirtualDevice || featureUnlockManager.isTrialActive(Feature.Beta) ||
                _screenState.value == ScreenState.FEATURE_GRACE_PERIOD

    fun getSortInfo(): Pair<SortingChoice, SortOrder> = nameListProjectManager.getSortInfo()

    // Returns one of two texts, chosen by whether the screen is in FEATURE_NOT_AVAILABLE.
    fun getSearchText(): CharSequence =
        if (_screenState.value == ScreenState.FEATURE_NOT_AVAILABLE) resourcesManager.getText(2131886385)
        else resourcesManager.getText(2131886375)

    // With showLoginDialog true, it only offers a login dialog and returns; the dialog appears at
    // most once until isLoginPromptEnabled is turned on again. With false, it refreshes the token
    // and syncs all projects (id 0). Any exception there leads to a second call with true, which
    // takes the dialog branch.
    private suspend fun authenticateUser(showLoginDialog: Boolean) {
        try {
            if (showLoginDialog) {
                if (isLoginPromptEnabled) {
                    viewModelScope.launch {
                        activityProvider.getActivity().dialogHelper.createBuilder()
                            .setMessage(resourcesManager.getString(2131886753))
                            .setPositiveButton(resourcesManager.getString(2131886133)) { dialog, _ ->
                                onAccountLoginClicked()
                                dialog.dismiss()
                            }
                            .setNegativeButton(resourcesManager.getString(2131886129)) { dialog, _ ->
                                dialog.dismiss()
                                isLoginPromptEnabled = false
                            }
                            .show()
                    }
                    // Turned off as soon as the dialog is launched, before the user answers, so a
                    // second call in the meantime shows no second dialog. The positive button
                    // leads to onAccountLoginClicked, whose result turns the flag back on.
                    isLoginPromptEnabled = false
                }
                return
            }
            nameListProjectManager.refreshToken()
            nameListProjectManager.syncProjects(0L)
        } catch (e: Exception) {
            // any failure falls back to asking the user to log in
            authenticateUser(true)
        }
    }

    // Decides whether the feature is open and sets up the screen to match. A real unit's
    // FeatureStatus is turned into a message by getFeatureStatusMessage. If there is no message,
    // the projects load (unless the login, job list or import choice screen is showing) and
    // periodic sync starts. If there is a message, the login prompt is disabled and
    // FEATURE_GRACE_PERIOD or FEATURE_NOT_AVAILABLE is posted. The info text is refreshed in
    // either case.
    private suspend fun checkIfFeatureEnabled() {
        var isGracePeriod = false
        // isFirstTimeRun is still true when init runs this, so a virtual device always gets one of
        // the two messages here. It then opens in FEATURE_NOT_AVAILABLE until onFeatureUnlocked,
        // whose isFeatureEnabled test a virtual device passes.
        if (connectedDevice is VirtualDevice) {
            val message = when {
                isFirstTimeRun && featureUnlockManager.isTrialActive(Feature.Beta) && !isTrialInfoDismissed() ->
                    resourcesManager.getString(2131886382, resourcesManager.getString(Feature.Beta.nameRes!!))
                isFirstTimeRun ->
                    resourcesManager.getString(2131886386, resourcesManager.getString(Feature.Beta.nameRes!!))
                else -> null
            }
            featureMessage = message
        } else {
            val status = featureUnlockManager.getFeatureStatus(connectedDevice.name, Feature.Beta)
            // Example: Remaining with 3 days gives a message and true, so the screen goes to
            // FEATURE_GRACE_PERIOD. Elapsed gives (null, false), so the projects load.
            val (message, gracePeriod) = getFeatureStatusMessage(status)
            isGracePeriod = gracePeriod
            featureMessage = message
        }
        if (featureMessage == null) {
            if (_screenState.value != ScreenState.API_LOGIN &&
                _screenState.value != ScreenState.API_PROJECT_LIST &&
                _screenState.value != ScreenState.IMPORT_CHOICE
            ) {
                loadProjects()
            }
            syncAllProjectsPeriodically()
        } else {
            isLoginPromptEnabled = false
            _screenState.postValue(
                if (isGracePeriod) ScreenState.FEATURE_GRACE_PERIOD else ScreenState.FEATURE_NOT_AVAILABLE
            )
        }
        // The unit's stored Data container, cast to a nullable container, seeds the info text.
        updateBarcodeView(connectedDevice.getContainer(DataKey.Data) as BarcodeDataContainer?)
    }

    // Saves the state to return to (the argument, or else the current state) and posts EDIT_MODE
    // and the preselection. A null or empty selection resets the action and the select-all label
    // through onSelectionChanged, which sets values directly and so needs the main thread.
    private fun openEditMode(selectedItems: List<ListRow>?, previousState: ScreenState? = null) {
        screenStateBackUp = previousState ?: _screenState.value
        _screenState.postValue(ScreenState.EDIT_MODE)
        _selectedItems.postValue(selectedItems)
        if (selectedItems.isNullOrEmpty()) {
            onSelectionChanged(emptyList())
        }
        // At the project root (empty stack) the list is left as it is. Inside a folder, the
        // any-check keeps a second InitialPlusRow out when edit mode is entered again.
        if (directoryNavigation.size != 0) {
            // inside a project the add-name row is always shown
            updateObjectList(
                if (objectList.any { it is InitialPlusRow }) objectList
                else objectList + listOf(InitialPlusRow(resourcesManager)),
                -1,
                getCurrentSearchActiveFolderTitle()
            )
        }
    }

    // Exports on Dispatchers.IO and posts the files as a single event on _importQrCodeImage, which
    // the screen reads through getExportedFilesEvent. A failed export posts false to
    // showMainProgress instead.
    private fun onShareProject(selectedItems: List<ListRow>) {
        viewModelScope.launch(Dispatchers.IO) {
            shareExportProject(selectedItems) { files ->
                _importQrCodeImage.postValue(files)
            }
        }
    }

    // Maps a real unit's feature status to a pair of (message, grace period). Permanent gives an
    // info message until the trial info is dismissed. Elapsed gives no message, so the list opens.
    // NotUnlocked picks one of two texts depending on network state, and Expired gives its own
    // text. Only Remaining returns true. The when is used as an expression, so it must cover every
    // FeatureStatus case.
    private fun getFeatureStatusMessage(status: FeatureStatus): Pair<String?, Boolean> {
        return when (status) {
            is FeatureStatus.Permanent -> {
                var message: String? = null
                if (!isTrialInfoDismissed()) {
                    val feature = Feature.Beta
                    message = resourcesManager.getString(
                        2131886382,
                        resourcesManager.getString(feature.nameRes!!),
                        resourcesManager.getString(feature.descriptionRes!!)
                    )
                }
                message to false
            }
            is FeatureStatus.Elapsed -> null to false
            FeatureStatus.NotUnlocked -> {
                Timber.i("NameList feature is not enabled for the entagged " + connectedDevice.name)
                (if (networkStatusHelper.isOnline()) resourcesManager.getString(
                    2131886378,
                    resourcesManager.getString(Feature.Beta.nameRes!!),
                    connectedDevice.name
                ) else resourcesManager.getString(
                    2131886377,
                    resourcesManager.getString(Feature.Beta.nameRes!!),
                    connectedDevice.name
                )) to false
            }
            FeatureStatus.Expired -> {
                Timber.i("NameList feature is not enabled for the entagged " + connectedDevice.name)
                resourcesManager.getString(
                    2131886381,
                    resourcesManager.getString(Feature.Beta.nameRes!!),
                    connectedDevice.name
                ) to false
            }
            is FeatureStatus.Remaining -> {
                Timber.i(
                    "NameList feature is in Grace Period for the entagged " + connectedDevice.name +
                            ", daysLeft :" + status.days
                )
                // daysLeft selects the last argument: more than 1 picks the first of two strings,
                // and 1 picks the second. The count itself is passed as text.
                val daysLeft = status.days
                resourcesManager.getString(
                    2131886376,
                    resourcesManager.getString(Feature.Beta.nameRes!!),
                    connectedDevice.name,
                    daysLeft.toString(),
                    if (daysLeft!! > 1L) resourcesManager.getString(2131886379) else resourcesManager.getString(2131886380)
                ) to true
            }
        }
    }

    // Non-suspending refresh. The top row is popped at once and reopened in a coroutine, where
    // openDirectory pushes it back, so the stack depth ends as it was. An empty stack reloads the
    // root.
    private fun refreshBrowserView() {
        if (directoryNavigation.isEmpty()) {
            loadProjects()
        } else {
            val current = directoryNavigation.pop()
            viewModelScope.launch {
                openDirectory(current)
            }
        }
    }

    // Suspending form of the same refresh; in the folder case it returns only once the folder has
    // been reopened. Callers on IO use it after each change to stored items.
    private suspend fun refreshCurrentDirectory() {
        if (directoryNavigation.isEmpty()) {
            loadProjects()
            return
        }
        val current = directoryNavigation.pop()
        openDirectory(current)
    }

    // The title of the folder on top of the stack, or the root title when the stack is empty.
    private fun getCurrentSearchActiveFolderTitle(): String {
        return if (!directoryNavigation.isEmpty()) directoryNavigation.peek().title
        else resourcesManager.getString(2131886800)
    }

    // marks every item whose folder contains a tag of the given barcode as active
    internal suspend fun setActiveFolder(list: List<ListRow>?, barcode: String): List<ListRow>? {
        val activeItems = ArrayList<ListRow>()
        val barcodes = parseBarcodes(barcode)
        if (barcodes != null) {
            for (scannedBarcode in barcodes) {
                val tags = nameListProjectManager.findTagsByBarcode(scannedBarcode, lastSentItem, directoryNavigation)
                for (tag in tags) {
                    val (folders, projectId) = nameListProjectManager.getParentFolders(tag)
                    if ((nameListProjectManager.getActiveProjectId() == null ||
                                nameListProjectManager.getActiveProjectId() == projectId) && folders != null
                    ) {
                        activeItems.addAll(folders)
                    }
                }
            }
        }
        // Example: barcode A with a tag under [P, F1] in active project 7 makes P and F1 ACTIVE,
        // while a row that was ACTIVE for the previous barcode returns to INITIAL.
        return (list ?: objectList).map { item ->
            if (activeItems.contains(item)) {
                item.state = RowState.ACTIVE
            } else if (item.state == RowState.ACTIVE) {
                item.state = RowState.INITIAL
            }
            item
        }
    }

    // Rows still ACTIVE that do not carry the latest barcode become SENT, 100 ms apart.
    // LiveData.postValue keeps only the newest pending value, so without the gaps, quick updates
    // could reach the observer as a single update.
    private suspend fun setActiveNameAsSent() {
        val list = objectList.filter { it.state == RowState.ACTIVE && !isBarcodeValid(latestUpdatedTag, it.code) }
        list.forEach { item ->
            delay(100)
            updateItemState(item, RowState.SENT)
        }
    }

    // Stores the sent flag on IO, then reopens the current folder so the rows show the stored
    // state.
    private fun setItemsSentState(items: List<ListRow>, isSent: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            nameListProjectManager.setItemsSent(items, isSent)
            refreshCurrentDirectory()
        }
    }

    // Rows in SUCCESS go back to ACTIVE, one every 100 ms.
    private suspend fun setNameAsDone() {
        val list = objectList.filter { it.state == RowState.SUCCESS }
        list.forEach { item ->
            delay(100)
            updateItemState(item, RowState.ACTIVE)
        }
    }

    // Only the first SENDING row becomes ERROR. If there is none, only the log line is written.
    private fun updateProjectOnPowerOff() {
        val item = objectList.firstOrNull { it.state == RowState.SENDING }
        Timber.d("Setting the name as Error " + item?.code)
        item?.let {
            updateItemState(it, RowState.ERROR)
        }
    }

    // ERROR and SUCCESS rows go back to INITIAL, 100 ms apart.
    private suspend fun setNameInitial() {
        val list = objectList.filter { it.state == RowState.ERROR || it.state == RowState.SUCCESS }
        list.forEach { item ->
            delay(100)
            updateItemState(item, RowState.INITIAL)
        }
    }

    // Clears earlier outcomes before a send. Each ERROR or SUCCESS row becomes ACTIVE if it
    // carries the latest barcode, SENT if its stored tag is done, and INITIAL otherwise. The
    // clicked row becomes SENDING last, so its state is the final update posted.
    private suspend fun setNameSending(listItem: ListRow) {
        withContext(Dispatchers.IO) {
            val list = objectList.filter { it.state == RowState.ERROR || it.state == RowState.SUCCESS }
            for (item in list) {
                val state = if (isBarcodeValid(latestUpdatedTag, item.code)) {
                    RowState.ACTIVE
                } else if (item is NameListTagItem) {
                    if (nameListProjectManager.getTagEntity(item)?.isSent == true) RowState.SENT else RowState.INITIAL
                } else {
                    RowState.INITIAL
                }
                updateItemState(item, state)
                Timber.d("Setting the name as " + state + " " + item.code)
                delay(100)
            }
            Timber.d("Setting the name as Sending " + listItem.code)
            updateItemState(listItem, RowState.SENDING)
        }
    }

    // Runs only when the unit confirms the barcode that was current before (compared with
    // isBarcodeValid) and that previous barcode exists. Other ACTIVE rows become SENT, earlier
    // SUCCESS rows become ACTIVE, and then the first row carrying the previous barcode becomes
    // SUCCESS. Running setNameAsDone before that last step keeps it from demoting the new SUCCESS
    // row.
    private suspend fun setNameSuccess(newBarcode: String, previousBarcode: String?) {
        if (!isBarcodeValid(newBarcode, previousBarcode) || previousBarcode == null) return

        setActiveNameAsSent()

        delay(100)

        setNameAsDone()

        delay(100)

        Timber.d("setting name as Success" + previousBarcode)
        withContext(Dispatchers.IO) {
            objectList.firstOrNull { isBarcodeValid(previousBarcode, it.code) }?.let {
                updateItemState(it, RowState.SUCCESS)
            }
        }
    }

    // The single publishing point for the list. currentList is set immediately, so objectList
    // returns the new list before the posted value arrives. The title is left alone during SEARCH.
    // closeSearch is true only at the root, outside SEARCH and with an empty list: an empty
    // project list gives true, while an empty folder gives false.
    private fun updateObjectList(
        nameListItems: List<ListRow>,
        indexOfActiveListItem: Int,
        title: String?
    ) {
        currentList = nameListItems
        _objectListPair.postValue(nameListItems to indexOfActiveListItem)
        if (_screenState.value != ScreenState.SEARCH) {
            _title.postValue(title)
        }
        _closeSearch.postValue(
            directoryNavigation.size == 0 && _screenState.value != ScreenState.SEARCH && nameListItems.isNullOrEmpty()
        )
    }

    /** The import runs through ImportProjectFromUriJob, whose handler turns a failure into a message. */
    internal fun importProjectFromUri(uri: Uri, isCsv: Boolean = false) = callImportProjectFromUri(uri, isCsv)

    // Runs the export as a child in supervisorScope, which waits for it to finish. A failing child
    // does not cancel the caller: its own handler posts false to _showMainProgress and
    // onFilesReady is skipped. On success, onFilesReady runs inside the child, on the caller's
    // dispatcher.
    private suspend fun shareExportProject(items: List<ListRow>, onFilesReady: (List<File>) -> Unit) {
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ ->
                _showMainProgress.postValue(false)
            }) {
                val files = fileExportManager.exportProjects(items)
                onFilesReady(files)
            }
        }
    }

    // Keeps a single ticker coroutine in viewModelScope: the old job is cancelled first, and each
    // tick syncs every project (no folder given), stamped with the current time. Because it runs
    // in viewModelScope, the ticker stops when the view model is cleared.
    private fun syncAllProjectsPeriodically() {
        periodicSyncJob?.cancel()
        periodicSyncJob = viewModelScope.launch {
            var syncCount = 0
            // first tick fires immediately, then every 30 seconds
            ticker(30000L, 0L).receiveAsFlow().collect {
                // syncCount counts ticks only inside this coroutine.
                syncCount++
                syncProjects(System.currentTimeMillis())
            }
        }
    }

    private suspend fun syncProcessFinished(startTime: Long) {
        val currentTimeMillis = System.currentTimeMillis()
        // keep the progress visible for at least 500 ms
        if (currentTimeMillis - startTime < 500L) {
            // Example: a sync started at 1000 ms and finished at 1200 ms leaves 500 − 1200 + 1000
            // = 300 ms to wait.
            val delayTime = 500L - currentTimeMillis + startTime
            Timber.e("delayed for " + delayTime)
            delay(delayTime)
        }
        // Reloads only while the project root is still showing, so a folder, search or edit screen
        // is not replaced.
        if (_screenState.value == ScreenState.BROWSER_INITIAL) {
            loadProjects()
        }
    }

    // Runs on Dispatchers.Default. A single folder stays in projectList for the length of its sync
    // so that loadProjects keeps its load state. Without a folder, id 0 is passed, as the periodic
    // sync and authenticateUser also pass.
    internal suspend fun syncProjects(startTime: Long, folder: FolderRowItem? = null) {
        withContext(Dispatchers.Default) {
            if (folder != null) projectList.add(folder)
            nameListProjectManager.syncProjects(folder?.id ?: 0L)
            if (folder != null) projectList.remove(folder)
            syncProcessFinished(startTime)
        }
    }

    // Checks Feature.Basic support for the connected unit on IO; the result decides whether QR
    // codes are available.
    private suspend fun isQrFeatureSupported(): Boolean {
        return withContext(Dispatchers.IO) {
            featureUnlockManager.isFeatureSupported(connectedDevice.name, Feature.Basic)
        }
    }

    // The push comes first because getFolderItems reads the opened row from the top of the stack.
    // The children are marked against the latest barcode, the screen goes to BROWSER, and the list
    // is posted with no changed index under the folder title. showScanFab then follows QR support.
    private suspend fun openDirectory(item: ListRow) {
        withContext(Dispatchers.IO) {
            directoryNavigation.push(item)
            val children = nameListProjectManager.getFolderItems(item)
            val list = setActiveFolder(children, latestUpdatedTag)
            _screenState.postValue(ScreenState.BROWSER)
            updateObjectList(list ?: children, -1, getCurrentSearchActiveFolderTitle())
            _showScanFab.postValue(isQrFeatureSupported())
        }
    }

    // Rows not in the current list are ignored, and their state is not changed. Otherwise the row
    // object is changed in place and a copied list is posted with the row's index, so observers
    // receive a new list instance. For example, a change at position 3 posts (copy, 3) with the
    // title unchanged.
    private fun updateItemState(item: ListRow, state: RowState) {
        val objectList = objectList
        val index = objectList.indexOf(item)
        if (index > -1) {
            val updatedList = objectList.toMutableList()
            item.state = state
            updatedList[index] = item
            updateObjectList(updatedList, index, _title.value)
        }
    }

    // Stores the edited row, then reopens the current folder.
    fun onNameListItemUpdated(nameListItem: ListRow) {
        viewModelScope.launch {
            nameListProjectManager.updateItem(nameListItem)
            refreshCurrentDirectory()
        }
    }

    // Acts only when the base class accepts the state. The shown state is mirrored unless a blank
    // barcode is in flight, and the shared timeout job is cancelled. After SENT_EQUAL_CURRENT or
    // ERROR, a new job refreshes the folder after 1 s. The info text is refreshed and false is
    // returned on every path.
    override fun setUiState(state: BarcodeState, data: BarcodeDataContainer?): Boolean {
        if (super.setUiState(state, data)) {
            if (!isRightTriggerActivated) {
                // Set with setValue, so this override must be called on the main thread.
                barcodeState.value = state
            }
            barcodeStateJob?.cancel()
            when (state) {
                BarcodeState.SENT_EQUAL_CURRENT, BarcodeState.ERROR ->
                    barcodeStateJob = viewModelScope.launch {
                        delay(1000L)
                        refreshCurrentDirectory()
                    }
                else -> {}
            }
        }
        updateBarcodeView()
        return false
    }

    // Credentials are read before the session is cleared so that the login fragment receives the
    // old user name; its result goes to receivedAuthKey. setValue needs the main thread.
    fun logout() {
        val account = gotPhotoManager.getSavedAccount()
        gotPhotoManager.logout()
        _screenState.value = ScreenState.API_LOGIN
        activityResultLauncher?.launchForResult(
            ApiLoginFragment().withLoginArgs(false, account?.userName),
            "ApiLoginRequest"
        ) {
            viewModelScope.launch {
                receivedAuthKey()
            }
        }
    }

    // Asks for confirmation in a coroutine on viewModelScope; only the positive button logs out.
    fun onLogoutIconClicked() {
        viewModelScope.launch {
            activityProvider.getActivity().dialogHelper.createBuilder()
                .setMessage(resourcesManager.getString(2131886743))
                .setPositiveButton(2131886134) { dialog, _ ->
                    dialog.dismiss()
                    logout()
                }
                .setNegativeButton(2131886132) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    fun onMarkAsSent(selectedItems: List<ListRow>) {
        setItemsSentState(selectedItems, true)
    }

    fun onMarkAsUnsent(selectedItems: List<ListRow>) {
        setItemsSentState(selectedItems, false)
    }

    // Handled on IO. A tag is sent only if no row is SENDING and a barcode is available. In that
    // case the pending timeout is cancelled, and a Main child marks the row SENDING and then sends
    // its code, with join waiting for both. The add row starts onAddItem, and any other row is
    // opened as a folder.
    fun onNameListItemClicked(item: ListRow) {
        viewModelScope.launch(Dispatchers.IO) {
            if (nameListProjectManager.isTag(item)) {
                // The none-check keeps at most one row in SENDING, which sendBarcode and
                // updateProjectOnPowerOff rely on when they take the first SENDING row.
                if (objectList.none { it.state == RowState.SENDING } &&
                    barcodeState.value != BarcodeState.BARCODE_NOT_AVAILABLE
                ) {
                    Timber.d("Clicked on NameListItem Tag, " + item)
                    barcodeStateJob?.cancel()
                    launch(Dispatchers.Main) {
                        setNameSending(item)
                        item.code?.let { sendBarcode(it, null) }
                    }.join()
                }
            } else if (item is InitialPlusRow) {
                onAddItem()
            } else {
                Timber.d("Clicked on NameListItem Directory, " + item)
                openDirectory(item)
            }
        }
    }

    // The add row is never counted. The manager chooses the header action. Everything counts as
    // selected when the number of selected rows equals the number of other rows, so in an empty
    // folder an empty selection already counts as all selected. setValue needs the main thread.
    fun onSelectionChanged(currentSelectedList: List<ListRow>) {
        val list = currentSelectedList.filter { it !is InitialPlusRow }
        _uiAction.value = nameListProjectManager.getSelectionAction(list)
        val allSelected = objectList.count { it !is InitialPlusRow } == list.size
        isAllSelected = allSelected
        _selectAllLabel.value =
            if (allSelected) resourcesManager.getString(2131886681) else resourcesManager.getString(2131886686)
    }

    // Replaces each barcode with the title of its first matching tag and keeps unmatched ones. For
    // example, ["123", "999"] with a tag titled T for 123 gives ["T", "999"].
    override suspend fun convertBarcodeList(barcodes: List<String>): List<String> {
        return barcodes.map { barcode ->
            val tags = nameListProjectManager.findTagsByBarcode(barcode, lastSentItem, directoryNavigation)
            if (tags.isNotEmpty()) tags.first().title else barcode
        }
    }

    // Re-enables scrolling when the finger lifts, but only in edit mode after a long press turned
    // it off.
    fun onTouchEvent(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_UP && _screenState.value == ScreenState.EDIT_MODE &&
            _isBackEnabled.value == false
        ) {
            _isBackEnabled.postValue(true)
        }
    }

    // At the root the project list reloads. Inside a folder, the top row is popped and reopened,
    // which pushes it again.
    fun onSearchCancelClicked() {
        Timber.d("OnSearchCancel clicked, loading the before search state")
        if (directoryNavigation.isEmpty()) {
            loadProjects()
        } else {
            viewModelScope.launch {
                openDirectory(directoryNavigation.pop())
            }
        }
    }

    // A second tap while searching cancels the search. Otherwise the current state is saved and
    // SEARCH is set with setValue, which requires the main thread.
    fun onSearchClicked() {
        Timber.d("OnSearchClicked, saving the current state and opening the search dialog")
        if (_screenState.value == ScreenState.SEARCH) {
            onSearchCancelClicked()
        } else {
            _closeSearchView.value = true
            preSearchScreenState = _screenState.value
            _screenState.value = ScreenState.SEARCH
        }
    }

    // The previous search is cancelled before the new one starts. An empty result posts the query
    // as an error event and still publishes the empty list. During SEARCH, updateObjectList leaves
    // the title alone.
    fun onSearchQueryChanged(query: String) {
        searchQuery = query
        projectSearchJob?.cancel()
        projectSearchJob = viewModelScope.launch(Dispatchers.IO) {
            val results = nameListProjectManager.searchItems(query)
            if (results.isEmpty()) {
                _showSearchResultError.postValue(query)
            }
            updateObjectList(setActiveFolder(results, latestUpdatedTag) ?: results, -1, searchQuery)
        }
    }

    // Neutral shares the selection and Positive exports it; any other item is only logged.
    fun onShareMenuItemClicked(menuItem: NameListMenuItem, selectedItems: List<ListRow>) {
        when (menuItem) {
            NameListShareMenuItem.Neutral -> onShareProject(selectedItems)
            NameListShareMenuItem.Positive -> onExportProject(selectedItems)
            else -> Timber.e(
                "Unexpected NameListShareMenuItem choice " + resourcesManager.getString(menuItem.titleRes)
            )
        }
    }

    fun getAnalyticsScreen(): AnalyticsEvent.Param.Screen.Value {
        return AnalyticsEvent.Param.Screen.Value.NAME_LIST
    }

    // Choosing the field already in use flips its order, and any other field starts Ascending. For
    // example, field X Ascending followed by X gives Descending, and then field Y gives Ascending.
    // The choice is stored, the folder is reloaded, and EDIT_MODE is posted afterwards.
    fun onSortByMenuItemClicked(menuItem: NameListMenuItem) {
        val sortingChoice = SortingChoice.fromId(menuItem.id)
        val (currentChoice, currentOrder) = nameListProjectManager.getSortInfo()
        // choosing the current field again flips the order
        val sortOrder = if (currentChoice == sortingChoice) {
            if (currentOrder == SortOrder.Ascending) SortOrder.Descending else SortOrder.Ascending
        } else {
            SortOrder.Ascending
        }
        viewModelScope.launch(Dispatchers.IO) {
            nameListProjectManager.setSortInfo(sortingChoice, sortOrder)
            refreshCurrentDirectory()
            _screenState.postValue(ScreenState.EDIT_MODE)
        }
    }

    // Without Feature.Basic support, or for a row that is not a tag, the tap behaves like a row
    // click. Otherwise the tag's stored QR code opens in QrFragment, and the screen shows
    // QR_VIEWER with the tag's title. Going back from there runs refreshBrowserView.
    fun onTrailingIconClicked(item: ListRow) {
        viewModelScope.launch {
            val isSupported = featureUnlockManager.isFeatureSupported(connectedDevice.name, Feature.Basic)
            if (!isSupported || item !is NameListTagItem) {
                onNameListItemClicked(item)
                return@launch
            }
            val qrCode = nameListProjectManager.getTagEntity(item)?.qrCode
            activityResultLauncher?.launch(QrFragment().withQrCodeArgs(qrCode))
            _screenState.postValue(ScreenState.QR_VIEWER)
            _title.postValue(item.title)
        }
    }

    fun projectNavigationBack() {
        val state = _screenState.value
        Timber.d("On navigation back button pressed")
        // Outside the two browser states, back returns to the project root.
        if (state != ScreenState.BROWSER_INITIAL && state != ScreenState.BROWSER) {
            Timber.d("current state is " + state + ", loading list of projects")
            loadProjects()
        } else {
            // First the current folder is dropped (at the root there is none). The parent is then
            // popped too because openDirectory pushes it again.
            if (!directoryNavigation.isEmpty()) directoryNavigation.pop()
            // Example: [P, F1] pops F1, then P, and openDirectory(P) leaves [P]. With [P], P is
            // popped, the stack is empty and the root reloads.
            if (!directoryNavigation.isEmpty()) {
                val desiredDirectory = directoryNavigation.pop()
                viewModelScope.launch(Dispatchers.IO) {
                    openDirectory(desiredDirectory)
                }
            } else {
                loadProjects()
            }
        }
    }

    // Does nothing without saved credentials. Otherwise it opens the job list, and sets its title
    // and API_PROJECT_LIST with setValue, which needs the main thread.
    suspend fun receivedAuthKey() {
        Timber.d("Received the AUTH Key")
        if (gotPhotoManager.isAuthenticated()) {
            // The chosen job's subjects go on to the import mapper.
            activityResultLauncher?.launchForResult(VelroVikFragment(), "ApiVelroVikRequest", ImportResultHandler(this))
            _title.value = resourcesManager.getString(R.string.name_list_jobs_title)
            _screenState.value = ScreenState.API_PROJECT_LIST
        }
    }

    // The mapper's result is read as a Bundle. Only a true flag under the request key reloads the
    // projects; a false, missing or non-Bundle result goes back to the account import flow. The
    // title and GOT_PHOTO_IMPORT are posted with postValue.
    fun onGotPhotoJobSelected(jobId: String, subjectsListResponse: List<GotPhotoJobSubjectsListResponse>) {
        activityResultLauncher?.launchForResult(
            GotPhotoImportMapperFragment().withImportMapperArgs(jobId, subjectsListResponse),
            "gotPhotoImportMapperRequest"
        ) { result ->
            val bundle = result as? Bundle
            if (bundle?.getBoolean("gotPhotoImportMapperRequest") ?: false) {
                loadProjects()
            } else {
                onFromAccountClicked()
            }
        }
        _title.postValue(resourcesManager.getString(2131886798))
        _screenState.postValue(ScreenState.GOT_PHOTO_IMPORT)
    }

    // Any MIME type can be picked; the chosen Uri goes to importProjectFromUri with its default
    // flag.
    fun importFromStorageClicked() {
        Timber.d("on ImportFromStorage clicked opening the filePicker")
        viewModelScope.launch {
            activityProvider.getActivity().filePicker.pickFile("*/*", resourcesManager.getString(2131886764)) { uri ->
                importProjectFromUri(uri)
            }
        }
    }

    // Must run before any flow that opens a child fragment.
    fun initResultLauncher(fragment: Fragment, containerId: Int) {
        activityResultLauncher = ActivityResultLauncherHolder.create(fragment, containerId)
    }

    // The previous barcode is read before the base handler runs. If the failed barcode differs
    // from it, the SENDING row becomes ERROR; a failure on the same barcode leaves the rows as
    // they are.
    override suspend fun handleBarcodeFailure(data: BarcodeDataContainer) {
        val previousBarcode = currentBarcode
        super.handleBarcodeFailure(data)
        if (!isBarcodeValid(data.barcodeString, previousBarcode)) {
            updateProjectOnPowerOff()
        }
    }

    // Deletes relative to the open path on IO, clears the header action, and reopens the current
    // folder.
    fun deleteItems(nameListEntities: List<ListRow>) {
        viewModelScope.launch(Dispatchers.IO) {
            nameListProjectManager.deleteItems(nameListEntities)
            _uiAction.postValue(UiAction.NoAction)
            refreshCurrentDirectory()
        }
    }

    // Opens login for an import. On its result, the root reloads, the login prompt is allowed
    // again, and the periodic sync restarts.
    fun onAccountLoginClicked() {
        _screenState.postValue(ScreenState.API_LOGIN)
        activityResultLauncher?.launchForResult(ApiLoginFragment().withLoginArgs(true), "ApiLoginRequest") {
            Timber.e("look-> result received fromAccountClicked")
            loadProjects()
            isLoginPromptEnabled = true
            syncAllProjectsPeriodically()
        }
    }

    // Returns to the root on IO. A null project list counts as empty, the path and active folder
    // are cleared, rows are marked against the latest barcode, and folders found in projectList
    // keep their loadState, matched by id. BROWSER_INITIAL and the list are then posted, and the
    // barcode text is updated.
    fun loadProjects() {
        viewModelScope.launch(Dispatchers.IO) {
            Timber.d("loading projects from database")
            val projects = nameListProjectManager.getProjects() ?: emptyList()
            directoryNavigation.clear()
            nameListProjectManager.setActiveFolderId(null)
            val updatedList = setActiveFolder(projects, latestUpdatedTag)?.map { listRow ->
                // keep the sync state of folders that are being synced
                if (listRow is FolderRowItem && projectList.contains(listRow)) {
                    val existingItem = projectList.first { it.id == listRow.id }
                    listRow.loadState = existingItem.loadState
                }
                listRow
            }
            _screenState.postValue(ScreenState.BROWSER_INITIAL)
            updateObjectList(updatedList ?: projects, -1, getCurrentSearchActiveFolderTitle())
            updateLatestBarcode(latestUpdatedTag)
            // The info text is set with setValue, so it is shown from the main thread.
            withContext(Dispatchers.Main) { updateBarcodeView() }
        }
    }

    // previousBarcode is taken before the base handler runs, and latestUpdatedTag is updated after
    // it. A sent barcode runs the success steps with both values; otherwise the SENDING row
    // becomes ERROR. While a blank barcode is in flight, the folder is reopened so its marking
    // follows the new barcode.
    override suspend fun handleConfirmationBarcode(data: BarcodeDataContainer): Boolean {
        val previousBarcode = currentBarcode
        val isBarcodeSent = super.handleConfirmationBarcode(data)
        latestUpdatedTag = data.barcodeString
        if (isBarcodeSent) {
            setNameSuccess(data.barcodeString, previousBarcode)
        } else {
            updateProjectOnPowerOff()
        }
        if (isRightTriggerActivated) {
            refreshCurrentDirectory()
        }
        return isBarcodeSent
    }

    // At the root it opens the import choice instead. Inside a project it needs an active project
    // id and does nothing without one. It takes the new names from the path, then on Main sets
    // ADD_TAG and opens AddTagFragment. onItemAdded refreshes the list now and again when the
    // fragment's result arrives.
    fun onAddItem() {
        viewModelScope.launch(Dispatchers.IO) {
            if (directoryNavigation.size == 0) {
                onAddProjectClicked()
                return@launch
            }
            Timber.d("Clicked on AddName")
            val projectId = nameListProjectManager.getActiveProjectId() ?: return@launch
            val (name, fileName) = nameListProjectManager.getNewItemNames(directoryNavigation)
            launch(Dispatchers.Main) {
                _screenState.value = ScreenState.ADD_TAG
                nameListProjectManager.addItem(projectId, name, fileName)
                onItemAdded()
            }
        }
    }

    // Returns whether the unit is gone; only in that case does the SENDING row become ERROR.
    fun handlePowerDown(): Boolean {
        val isPoweredDown = !isUnitConnected()
        if (isPoweredDown) {
            updateProjectOnPowerOff()
        }
        return isPoweredDown
    }

    // Posts the import choice state and its title, so it may be called off the main thread, as
    // onAddItem does on IO.
    fun onAddProjectClicked() {
        Timber.d("OnAddProject clicked, loading importChoice screen")
        _screenState.postValue(ScreenState.IMPORT_CHOICE)
        _title.postValue(resourcesManager.getString(2131886796))
    }

    // Returns false when there is no state, at the root and in the feature states, leaving back
    // handling to the caller. Returns true otherwise, including on the import, tag and add
    // screens, where nothing is done here.
    fun onBackPressed(): Boolean {
        Timber.d("Back button action received, current state - " + _screenState.value)
        when (_screenState.value) {
            null,
            ScreenState.BROWSER_INITIAL,
            ScreenState.FEATURE_NOT_AVAILABLE,
            ScreenState.FEATURE_GRACE_PERIOD -> return false
            ScreenState.BROWSER -> projectNavigationBack()
            ScreenState.IMPORT_CHOICE -> loadProjects()
            ScreenState.API_LOGIN -> onAddProjectClicked()
            ScreenState.CSV_IMPORT,
            ScreenState.GOT_PHOTO_IMPORT,
            ScreenState.EDIT_TAG,
            ScreenState.ADD_TAG -> {}
            ScreenState.QR_VIEWER -> refreshBrowserView()
            ScreenState.API_PROJECT_LIST -> loadProjects()
            ScreenState.SEARCH -> onSearchCancelClicked()
            ScreenState.EDIT_MODE -> closeEditMode()
        }
        return true
    }

    // Acts only if isFeatureEnabled now holds. It clears the message and the first-run flag,
    // unlocks the feature, reloads the root and restarts the periodic sync.
    fun onFeatureUnlocked() {
        if (isFeatureEnabled) {
            featureMessage = null
            isFirstTimeRun = false
            isFeatureLocked = false
            loadProjects()
            syncAllProjectsPeriodically()
        }
    }

    // Expects at least one item. With one item, its title names it in the question; with more, a
    // shared word is used. Items are deleted only on the positive button.
    fun onDeleteSelectedItems(selectedItems: List<ListRow>) {
        val itemName = if (selectedItems.size > 1) resourcesManager.getString(2131886732) else selectedItems.first().title
        viewModelScope.launch {
            activityProvider.getActivity().dialogHelper.createBuilder()
                .setMessage(resourcesManager.getString(2131886741, itemName))
                .setPositiveButton(2131886131) { dialog, _ ->
                    dialog.dismiss()
                    deleteItems(selectedItems)
                }
                .setNegativeButton(2131886129) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    // Posts a VIEW intent on the base class's intent event for the screen to start.
    fun onLearnMoreClicked() {
        openIntent.postValue(Intent("android.intent.action.VIEW", Uri.parse("https://www.company.example/app-entagged-namelist")))
    }

    // Returns early when already in edit mode, so the saved state is not overwritten with
    // EDIT_MODE, which closeEditMode would otherwise restore.
    fun onEditModeClicked() {
        if (_screenState.value == ScreenState.EDIT_MODE) {
            return
        }
        openEditMode(null)
    }

    // The latest barcode is updated in every state, but the folder is reopened only in the browser
    // states, so other screens are not replaced.
    override suspend fun handleInitialBarcode(data: BarcodeDataContainer) {
        super.handleInitialBarcode(data)
        latestUpdatedTag = data.barcodeString
        if (_screenState.value != ScreenState.BROWSER_INITIAL && _screenState.value != ScreenState.BROWSER) {
            return
        }
        refreshCurrentDirectory()
    }

    // Returns to the saved state, or to the root when none was saved. It then clears the saved
    // state and removes the add row from the list.
    fun closeEditMode() {
        screenStateBackUp?.let { _screenState.postValue(it) } ?: loadProjects()
        screenStateBackUp = null
        if (objectList.any { it is InitialPlusRow }) {
            updateObjectList(objectList.filter { it !is InitialPlusRow }, -1, getCurrentSearchActiveFolderTitle())
        }
    }

    // Toggles based on isAllSelected: selects every row except the add row, or none. setValue
    // needs the main thread.
    fun onSelectAllClicked() {
        _selectedItems.value = if (isAllSelected) emptyList() else objectList.filter { it !is InitialPlusRow }
    }

    // With no stored container, currentBarcode is null, so later confirmations skip the success
    // steps. Tag clicks are refused while barcodeState holds BARCODE_NOT_AVAILABLE.
    fun onBarcodeNotAvailable() {
        lastBarcodeData = null
        updateBarcodeState(BarcodeState.BARCODE_NOT_AVAILABLE)
    }

    // Every selected row must be a NameListTagItem. The first row's id opens EditTagFragment,
    // whose result refreshes the folder.
    fun onEditTagClicked(selectedItems: List<ListRow>) {
        activityResultLauncher?.launchForResult(
            EditTagFragment().withEditTagArgs(selectedItems.map { (it as NameListTagItem).id }.first()),
            "editTagRequest"
        ) {
            onItemEdited()
        }
        _screenState.postValue(ScreenState.EDIT_TAG)
        _title.postValue(resourcesManager.getString(2131886693))
    }

    // Exports on IO; the files are handed to saveFiles in a Main coroutine.
    fun onExportProject(selectedItems: List<ListRow>) {
        viewModelScope.launch(Dispatchers.IO) {
            shareExportProject(selectedItems) { files ->
                launch(Dispatchers.Main) {
                    fileExportManager.saveFiles(files)
                }
            }
        }
    }

    // When the barcode is sent, the SENDING row is remembered as lastSentItem, and then the first
    // tag matching the barcode is recorded as last sent on IO. Returns the base result in either
    // case.
    override fun sendBarcode(newBarcode: String, scanCount: Int?): Boolean {
        val isBarcodeSent = super.sendBarcode(newBarcode, scanCount)
        if (isBarcodeSent) {
            lastSentItem = objectList.firstOrNull { it.state == RowState.SENDING }
            viewModelScope.launch(Dispatchers.IO) {
                val tag = nameListProjectManager.findTagsByBarcode(newBarcode, lastSentItem, directoryNavigation)
                    .firstOrNull()
                if (tag != null) {
                    nameListProjectManager.updateLastSent(tag)
                }
            }
            return isBarcodeSent
        }
        return isBarcodeSent
    }

    // When not signed in, it opens login with the import flag, sets its title and API_LOGIN, and
    // leaves the rest to the login result. When signed in, it goes straight to receivedAuthKey.
    fun onFromAccountClicked(isImportRequest: Boolean = true) {
        viewModelScope.launch {
            Timber.d("On import from account, loading the APILogin screen")
            if (!gotPhotoManager.isAuthenticated()) {
                activityResultLauncher?.launchForResult(
                    ApiLoginFragment().withLoginArgs(isImportRequest),
                    "ApiLoginRequest"
                ) {
                    viewModelScope.launch {
                        receivedAuthKey()
                    }
                }
                _title.value = resourcesManager.getString(2131886795)
                _screenState.value = ScreenState.API_LOGIN
                return@launch
            }
            receivedAuthKey()
        }
    }

    // Reopens the current folder on IO.
    fun onItemAdded() {
        viewModelScope.launch(Dispatchers.IO) {
            refreshCurrentDirectory()
        }
    }

    fun onItemEdited() {
        viewModelScope.launch(Dispatchers.IO) {
            refreshCurrentDirectory()
        }
    }

    // Stops scrolling until the finger lifts, and opens edit mode with the pressed row
    // preselected.
    fun onNameListItemLongClicked(nameListItem: ListRow) {
        _isBackEnabled.postValue(false)
        openEditMode(listOf(nameListItem))
    }

    // The part of the name-list screen that is shown; onBackPressed maps each value to its back
    // step.
    enum class ScreenState {
        FEATURE_NOT_AVAILABLE,
        FEATURE_GRACE_PERIOD,
        BROWSER,
        BROWSER_INITIAL,
        IMPORT_CHOICE,
        API_LOGIN,
        API_PROJECT_LIST,
        CSV_IMPORT,
        GOT_PHOTO_IMPORT,
        EDIT_TAG,
        ADD_TAG,
        QR_VIEWER,
        SEARCH,
        EDIT_MODE
    }

    // A header action with an Int payload. exportProject proceeds only on ShowProgress, and
    // NoAction carries 0.
    sealed class UiAction(val value: Int) {
        object NoAction : UiAction(0)
        class ShowError(value: Int) : UiAction(value)
        class ShowDialog(value: Int) : UiAction(value)
        class ShowSuccess(value: Int) : UiAction(value)
        class ShowWarning(value: Int) : UiAction(value)
        class ShowInfo(value: Int) : UiAction(value)
        class ShowMessage(value: Int) : UiAction(value)
        class ShowSelection(value: Int) : UiAction(value)
        class ShowProgress(value: Int) : UiAction(value)
    }
}

/**
 * Opens child in the holder and passes its result, registered under requestKey, to onResult.
 */
private fun ActivityResultLauncherHolder.launchForResult(child: Fragment, requestKey: String, onResult: (Any) -> Unit) =
    showChildWithResult(child, requestKey, onResult)

private fun ActivityResultLauncherHolder.launch(child: Fragment) = showChild(child)

// The menus' items name their title by resId and their choice by sign.
private val NameListMenuItem.titleRes: Int get() = resId
private val NameListMenuItem.id: Int get() = sign
private fun SortingChoice.SortingChoiceFactory.fromId(id: Int): SortingChoice = fromCode(id)

/**
 * A tag entity counts as sent when its isDone flag is set; setNameSending reads this.
 */
private val NameListTagEntity.isSent: Boolean get() = isDone
private val NameListTagEntity.qrCode: String? get() = code

/**
 * The row id that onEditTagClicked passes to EditTagFragment.
 */
private val NameListTagItem.id: Long get() = entityId

// The activity's dialog manager, under the names the helpers read it by.
internal fun ManagerRegistry.getDialogManager(): MessageDialog = dialogManager
/**
 * The same dialog manager that the activity's ManagerRegistry holds.
 */
internal val BaseActivity.dialogManager: MessageDialog get() = managers.dialogManager
