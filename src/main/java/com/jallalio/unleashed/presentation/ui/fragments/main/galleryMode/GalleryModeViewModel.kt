/*
 * Drives a camera gallery screen: it keeps one info holder per camera, a cached item list per
 * camera and a single current ViewState, and turns camera callbacks and user taps into new states.
 * Every state change goes through postGalleryUiState, which records the previous kind of state for
 * back navigation and posts to a LiveData that the screen reads after mapping it to
 * GalleryModeUiState. The camera map is replaced copy-on-write under cacheMutex, while transfer
 * and sync collectors feed item lists into updateUiState, which patches or rebuilds the row layout
 * of the shown state and publishes per-item progress in a StateFlow. On creation it seeds offline
 * holders for stored cameras, posts a first state, loads items from the database and then
 * registers itself as callback on the enabled units. Helper classes reach private state only
 * through the internal members near the end.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import app.camera.encoding.TryToAction
import app.camera.model.ActionItem
import app.camera.model.CameraIconGlyphs
import app.camera.model.CameraInfoHolder
import app.camera.model.DropdownMenuItem
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.camera.model.GeneralSingleActionExplanationSheet
import app.camera.model.MessageListItem
import app.camera.model.MessageListState
import app.camera.model.DropdownMenuItem as OptionItem
import app.camera.settings.ShootMode
import app.camera3.AppStateContainer
import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.camera3.CameraSerialNumberContainer
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.camera3.TransferPayloadContainer
import app.camera3.UnleashedSerialNumContainer
import app.device.decode.ErrorMapper
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper.CallToActionUiError as DisplayAction
import app.gallery.CallToActionUiMapper
import app.gallery.GalleryModeManager
import app.gallery.NotificationManager2
import app.gallery.RequirementsManager
import app.layout.GalleryModeFileManagementHelper
import app.layout.GridLayoutHelper
import app.logging.Logger
import app.settings2.ErrorCodeKey
import app.settings2.MessageSeverity
import app.settings2.ResourceKey
import app.settings2.UserError
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import app.unleashed.UnleashedDevice
import bluetooth.ConnectionState
import com.jallalio.unleashed.R
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.Flow as f_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Implements UnleashedCallback so that units call onStateChanged, onContainerAdded and
 * onContainerChanged on it; it is added as callback in listenToSyncChanges and stopAllCameras and
 * removed from every unit in onCleared.
 */
@HiltViewModel
class GalleryModeViewModel @Inject constructor(
    private val cameras: UnleashedManager,
    internal val resources: ResourceProvider,
    private val cameraRepository: GalleryModeManager,
    private val cacheFileStore: GalleryModeFileManagementHelper,
    private val exportProcessor: GridLayoutHelper,
    private val cameraInfoStore: RequirementsManager,
    private val errorDialogHelper: NotificationManager2,
    internal val activityProvider: ActivityProvider,
    private val accountStore: BottomSheetManager,
    private val bluetoothState: CallToActionUiMapper,
    private val errorCodeMapper: ErrorMapper,
    internal val appModeManager: AppModeManager,
) : ViewModel(), UnleashedCallback {

    /**
     * A single position shared by every CameraInfoHolder through the lastSavedIndex extension; it
     * is not kept per camera, so the last camera written wins.
     */
    private var selectedPosition: Int? = null
    private var lastViewState: ViewState? = null
    /**
     * Backing field of selectedItem and selectItem.
     */
    private var currentItem: GalleryImageUiItem? = null

    /**
     * Grid scroll position, replaced as a whole by setListState and read by getListState and
     * scrollPosition; it outlives view rebuilds because it lives in the view model.
     */
    private var listState = GalleryListState(null, null)
    private var cameraInfoMap: MutableMap<String, GalleryItem2> = LinkedHashMap()
    /**
     * Only withAvailableCamerasMutex assigns this, by swapping in a modified copy, and
     * getAvailableCameras returns a copy taken under cacheMutex. hasMultipleCameras,
     * onBackPressed, handleNextStateAfterGalleryDelete, shouldShowFeatureBlocker and the dialog
     * lambdas read the field directly without the lock.
     */
    private var cameraItemsById: Map<String, CameraInfoHolder> = emptyMap()
    internal var loadJobs: MutableMap<String, Job> = LinkedHashMap()
    /**
     * Per unit: true while onAppModeSettingChanged waits on setAppMode(Gallery); a further
     * app-mode change for that unit arriving meanwhile returns before trying to switch again.
     */
    private var downloadingStates = mutableMapOf<Unleashed, Boolean>()
    private var cacheMutex = Mutex()
    /**
     * Serialises updateUiState. It is separate from downloadMutex because updateUiState calls
     * postGalleryUiState while holding this lock, and a kotlinx Mutex is not reentrant, so one
     * shared lock would suspend forever.
     */
    private var stateMutex = Mutex()
    /**
     * The state last handed to postGalleryUiState; it is set before the LiveData delivers it, so
     * code reading it sees the newest state even when the screen has not yet.
     */
    private var uiState: ViewState = ViewState.Empty
    /**
     * Guards uiState and currentState inside postGalleryUiState so that the previous-state
     * bookkeeping and the post happen as one step.
     */
    private val downloadMutex = Mutex()
    /**
     * Backing map of selectedFlags. onStateChanged sets a disconnecting unit to false, and
     * onAppModeSettingChanged shows the USB-mode sheet unless the unit's value is false; a missing
     * entry counts as not false.
     */
    private var cameraStates: MutableMap<Unleashed, Boolean> = LinkedHashMap()
    private var previousCameraStates: MutableMap<Unleashed, Boolean> = LinkedHashMap()
    /**
     * Items whose deletion on the camera was confirmed through the code-99 dialog.
     * imageTransferDone compares entries with equals and removes every equal one before hiding the
     * item in the app.
     */
    private val pendingRequests: MutableList<GalleryImageUiItem> = ArrayList()
    /**
     * Per-camera item list: the source for rebuilding rows on back navigation, after a delete and
     * in openFullScreen. getCachedImages inserts an empty list for an unknown camera, so a lookup
     * also creates the key.
     */
    private var cachedPages: MutableMap<String, List<GalleryItem2>> = LinkedHashMap()
    /**
     * Starts at Empty. Writes use postValue, so they may come from any dispatcher, and when
     * several are posted before the main thread runs, observers only see the last one.
     */
    private val uiStateLiveData = MutableLiveData<ViewState>(uiState)
    /**
     * Pairs of uiElementId and a fraction from 0 to 1; updateProgress keeps at most one pair per
     * id.
     */
    private val progressFlow = MutableStateFlow<List<Pair<String, Float>>>(emptyList())
    private val fileEvents = SingleEventLiveData<File>()
    private val intentEvents = SingleEventLiveData<Intent>()

    /**
     * Runs once per view model: stored cameras are shown first, and only after that are callbacks
     * added to the live units.
     */
    init {
        // Runs on Default, so the state is published with postValue and the polling loop below
        // waits for the main thread to apply it.
        viewModelScope.launch(Dispatchers.Default) {
            val storedNames = cameraRepository.getStoredCameraNames()
            if (storedNames.isNotEmpty()) {
                // Each stored name becomes a holder with no unit and DISCONNECTED state. Because
                // the name is not yet in cameraItemsById with a unit, getDefaultDownloadSizeInfo
                // finds no ImageMode container and returns the stored default size with an empty
                // option list.
                val offline = storedNames.map { name ->
                    val (defaultSize, sizeOptions) = getDefaultDownloadSizeInfo(name)
                    CameraInfoHolder(
                        name,
                        null,
                        ConnectionState.DISCONNECTED,
                        cameraRepository.getCameraModel(name),
                        sizeOptions,
                        defaultSize,
                        false,
                        true
                    )
                }

                // Offline holders are written into the shared map, overwriting any entry with the
                // same name.
                withAvailableCamerasMutex { cameraItems ->
                    offline.forEach { holder -> cameraItems[holder.cameraName] = holder }
                }

                // Example: stored names A and B give a Loaded overview with A and B mapped to
                // empty rows; only A gives CameraRows for A. The list cannot be empty here because
                // of the isNotEmpty check above.
                val newState = if (offline.size > 1) {
                    ViewState.Loaded(
                        storedNames.associateWith { emptyList() },
                        offline,
                        errorDialogHelper.itemsFlow
                    )
                } else {
                    val name = storedNames.first()
                    ViewState.CameraRows(
                        name,
                        mapOf(name to emptyList()),
                        offline,
                        errorDialogHelper.itemsFlow
                    )
                }
                postGalleryUiState(newState)

                // Wait until the first state has been delivered to the UI
                while (uiStateLiveData.value is ViewState.Empty) {
                    delay(50)
                }

                // Fills each camera's rows from the database; this starts only once the first
                // state has reached the LiveData.
                getImageUiItemsFromDatabase()
            }

            // A child of the outer coroutine on IO; it runs after the stored-camera branch whether
            // or not any names were stored.
            launch(Dispatchers.IO) {
                listenToSyncChanges()
            }
        }
    }

    private fun getCachedImages(cameraName: String): List<GalleryItem2> {
        return cachedPages.getOrPut(cameraName) { emptyList() }
    }

    /**
     * Works on a snapshot of the camera map. The index is -1, which makes withUpdatedLayout
     * rebuild the whole camera row set, and the cache is replaced only after the UI update; then
     * the camera's sync flag is copied into its holder under the lock.
     */
    private suspend fun getImageUiItemsFromDatabase() {
        for ((cameraName, _) in getAvailableCameras()) {
            val items = cameraRepository.getAllGalleryImageUiItemsFromDatabase(cameraName)
            updateImageItems(cameraName, -1, items)
            cachedPages[cameraName] = items

            withAvailableCamerasMutex { cameraItems ->
                updateCameraImages(cameraName, cameraItems)
            }
        }
    }

    /**
     * Returns the camera's stored default size with one menu option per size its ImageMode setting
     * allows. A null name gives default 1, and since no holder is found, no options.
     */
    private suspend fun getDefaultDownloadSizeInfo(cameraName: String?): Pair<Int, List<OptionItem>> {
        val cameraModelQuality = if (cameraName != null) {
            cameraRepository.getCameraModelQuality(cameraName)
        } else {
            1
        }
        val cameraItems: Map<String, CameraInfoHolder?> = getAvailableCameras()
        val cameraInfoHolder = cameraName?.let { cameraItems.getOrDefault(it, null) }
        val featureContainer =
            cameraInfoHolder?.unleashed?.getContainer(ResourceKey.CameraSettingKey.ImageMode) as? CameraSettingContainer
        // Only the lower four bits identify the size; 0 and 0xff are not selectable
        val listCameraSizes = featureContainer?.getAllowedValues()?.mapNotNull { setting ->
            (setting.valueCode and 0xf).takeIf { setting.valueCode != 0 && setting.valueCode != 0xff }
        } ?: emptyList()
        // Example: allowed value codes 0x00, 0x23 and 0xff keep only 0x23, which becomes size 3.
        // getImageModeName must know every such id, since the !! throws otherwise. The option for
        // the default size gets the check-mark glyph, every other one the plain size glyph.
        return cameraModelQuality to listCameraSizes.map { id ->
            val cameraOutputSize = cameraRepository.getImageModeName(id)!!
            OptionItem(
                id,
                null,
                resources.getFormattedString(R.string.dynamic_size_mode, cameraOutputSize),
                if (cameraModelQuality == id) CameraIconGlyphs.Symbol20NoBGCheckMark else getItemsForKeyIcon(
                    id
                ),
                true
            )
        }
    }


    /**
     * Pager page set by setCurrentPage; the ImageList branch of updateUiState keeps this page and
     * posts nothing while it is null.
     */
    private var selectedIndex: Int? = null
    /**
     * The state shown before the last change to a different ViewState class. Example: CameraRows
     * then ImageList sets it to the CameraRows; another ImageList post leaves it unchanged, so
     * onBackPressed still returns to the grid.
     */
    private var currentState: ViewState? = null
    /**
     * Per-camera sync flags; updateCameraImages copies them into the holders, a missing entry
     * meaning false.
     */
    private val flagsByCameraId: MutableMap<String, Boolean> = mutableMapOf()

    // Guards every read and write of cameraItemsById


    private suspend fun getAvailableCameras(): Map<String, CameraInfoHolder> {
        // Hands out a copy, so callers can iterate it while another coroutine swaps in a new map.
        return cacheMutex.withLock {
            cameraItemsById.toMap()
        }
    }

    /**
     * The flag is cleared inside the coroutine, so later failed gallery switches no longer reopen
     * the sheet, and the app mode is set to AttemptGallery. The sheet dismissal below runs at
     * once, before that coroutine.
     */
    private fun usbDialogDismissed(camera: Unleashed) {
        viewModelScope.launch {
            selectedFlags.put(camera, false)
            appModeManager.setAppMode(camera, ShootMode.AttemptGallery)
        }
        accountStore.dismiss(ResourceKey.CameraSettingKey.AppMode.toString())
    }

    /**
     * Runs the unit's make and model lookup on Default and returns it as a pair; either part may
     * be null.
     */
    private suspend fun loadCameraMakeAndModel(camera: Unleashed): Pair<CameraManufacturerContainer?, CameraModelContainer?> =
        withContext(Dispatchers.Default)  {
            camera.loadCameraMakeAndModel()
        }

    /**
     * Copy, change, swap under cacheMutex: the block edits a private copy and the field is
     * replaced only if the block returns normally. The block holds the lock, so it must not call
     * getAvailableCameras, loadItemMap or this function again, or it will wait forever.
     */
    private suspend fun withAvailableCamerasMutex(
        block: suspend (MutableMap<String, CameraInfoHolder>) -> Unit
    ) {
        cacheMutex.withLock {
            val map = cameraItemsById.toMutableMap()
            block(map)
            cameraItemsById = map
        }
    }

    // ─── UI / Image Helpers ───────────────────

    fun imageQualityFor(sizes: Int): CameraIconGlyphs {
        // Glyph for the given size code with the flag set to true; getItemsForKeyIcon asks for the
        // same size with false.
        return cameraRepository.toImageQualityEnum(sizes, true)
    }

    fun getTitleText(): String =
        resources.getString(R.string.gallery_title)

    fun getDropdownItemsForImage(galleryUiItem: GalleryItem2): List<DropdownMenuItem> {
        // Blocks the calling thread until cacheMutex is free and the items are built. A camera
        // that is unknown or has no unit counts as not connected.
        return runBlocking {
            val camera = getAvailableCameras()[galleryUiItem.camera]?.unleashed
            cameraRepository.generateDropdownItemsFor(
                images = galleryUiItem,
                isConnected = camera?.isConnected() == true
            )
        }
    }

    /**
     * Items come in a fixed order: the smallest downloaded size glyph, an SD-card badge when the
     * image is not on the card, the extra size options, then delete, close and share.
     */
    fun buildImageMenuItems(
        galleryImageUiItem: GalleryImageUiItem,
    ): List<ActionItem> {
        val actionItems: MutableList<ActionItem> = ArrayList()

        // Only the low four bits of a size value identify the size
        val smallestDownloadedSize = galleryImageUiItem.downloadedSizes.map {
            // Example: downloaded sizes 0x23 and 0x12 reduce to 3 and 2, so the glyph shows 2; no
            // downloaded size gives 1.
            it and 0xF
        }.sorted().firstOrNull() ?: 1
        val imageSize = cameraRepository.toImageQualityEnum(smallestDownloadedSize, false)
        actionItems.add(ActionItem.IconItem.SymbolItem(imageSize))

        if(!galleryImageUiItem.isInSdCard) {
            actionItems.add(ActionItem.IconItem.SdnaItem)
        }

        val defaultJpegItems = cameraRepository.defaultDropdownItems()
        getDropdownItemsForImage(galleryImageUiItem).forEach {
            // Codes that are also default dropdown items are left out here. An option is marked
            // downloaded when any downloaded size has the same low four bits, so 0x13 matches a
            // stored 0x03. A null from createQualityOption adds nothing.
            if (defaultJpegItems.none { i -> i.codedValue == it.codedValue }) {
                cameraRepository.createQualityOption(
                    value = it.codedValue,
                    isDownloaded = galleryImageUiItem.downloadedSizes.
                        map { o -> o and 0xF }.contains(it.codedValue and 0xF),
                    iconId = if (galleryImageUiItem.isInSdCard) R.drawable.download else R.drawable.ic_camera_gallery
                )?.let { item ->
                    actionItems.add(
                        item
                    )
                }

            }
        }

        // The delete button's own item list depends on whether the image is on the SD card.
        actionItems.add(
            ActionItem.ButtonItem.DeleteItem(
                cameraRepository.getDropdownItems(galleryImageUiItem.isInSdCard)
            )
        )
        actionItems.add(
            ActionItem.ButtonItem.CloseItem
        )

        actionItems.add(ActionItem.ButtonItem.ShareItem)

        return actionItems
    }

    fun getListState(): GalleryListState? = listState

    fun getUiStateLiveData(): LiveData<ViewState> = uiStateLiveData

    fun getProgressFlow(): StateFlow<List<Pair<String, Float>>> =
        progressFlow

    fun getIntentEvents(): SingleEventLiveData<Intent> = intentEvents
    fun getFileEvents(): SingleEventLiveData<File> = fileEvents

    /**
     * Reads the map without the lock, so a swap happening at the same time may be missed.
     */
    fun hasMultipleCameras(): Boolean {
        return cameraItemsById.size > 1
    }

    /**
     * Returns true when the press was handled here. Any state change is posted in a coroutine, so
     * uiState is updated after this returns.
     */
    fun onBackPressed(): Boolean {
        return when (uiState) {
            is ViewState.ImageList,
            is ViewState.CameraList -> {
                // The way back comes from currentState: a one-camera grid is regrouped from its
                // cache, an overview is rebuilt with at most three items per camera. Any other
                // earlier state posts nothing, but the press still counts as handled.
                val newState = when (val state = currentState) {
                    is ViewState.CameraRows -> {
                        val rows = cachedPages[state.camera]?.let { exportProcessor.groupIntoRows(it) } ?: emptyList()
                        // Needs the camera to still be in cameraItemsById; the !! throws
                        // otherwise.
                        ViewState.CameraRows(
                            camera = state.camera,
                            rows = mapOf(state.camera to rows),
                            cameraList = listOf(cameraItemsById[state.camera]!!),
                            errorFlow = errorDialogHelper.itemsFlow
                        )
                    }

                    is ViewState.Loaded -> ViewState.Loaded(
                        result = cameraItemsById.map { (id, _) ->
                            val list = cachedPages[id] ?: emptyList()
                            id to exportProcessor.groupForCamera(cameraId = id, items = list, maxCount = 3)
                        }.toMap(),
                        cameras = cameraItemsById.values.toList(),
                        errorFlow = errorDialogHelper.itemsFlow
                    )

                    else -> null
                }

                if (newState != null) {
                    viewModelScope.launch {
                        postGalleryUiState(newState)
                    }
                }
                true
            }
            is ViewState.CameraRows -> {
                // SingleCameraLoaded is a CameraRows, so it lands here too. With more than one
                // camera the grid goes back to the overview; with one camera false is returned so
                // the host handles the press.
                if (cameraItemsById.size > 1) {
                    viewModelScope.launch {
                        postGalleryUiState(
                            ViewState.Loaded(
                                result = cameraItemsById.map { (id, _) ->
                                    val list = cachedPages[id] ?: emptyList()
                                    id to exportProcessor.groupForCamera(cameraId = id, items = list, maxCount = 3)
                                }.toMap(),
                                cameras = cameraItemsById.values.toList(),
                                errorFlow = errorDialogHelper.itemsFlow
                            )
                        )
                    }
                    return true
                }
                false
            }
            // The overview and the empty screen leave back handling to the host.
            ViewState.Empty, is ViewState.Loaded -> false
            null -> false
        }

    }

    fun onDownloadSizeSelected(selected: Pair<String, Int>) {
        viewModelScope.launch {
            downloadSizeSelected(selected)
        }
    }

    fun onDeleteGallery(cameras: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            deleteGallery(cameras)
        }
    }



    /**
     * Only Loaded, CameraRows and its subclass carry rows; each row is a list of an item paired
     * with a Float from the layout helper.
     */
    sealed class ViewState {
        object Empty : ViewState()

        class Loaded(
            result: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
            cameras: List<CameraInfoHolder>,
            errorFlow: f_2<List<MessageListState>>
        ) : ViewState() {
            val rows = result
            val cameraInfos = cameras
            val errorsFlow = errorFlow
        }

        /**
         * Open so that SingleCameraLoaded can extend it; every is CameraRows check, including
         * toUiState and selectedCamera, also matches that subclass.
         */
        open class CameraRows(
            val camera: String,
            val rows: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
            cameraList: List<CameraInfoHolder>,
            errorFlow: f_2<List<MessageListState>>
        ) : ViewState() {
            val cameraInfos = cameraList
            val errorsFlow = errorFlow
        }

        /** The one-camera grid as posted after a gallery delete; shown like [CameraRows]. */
        class SingleCameraLoaded(
            camera: String,
            rows: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
            cameraList: List<CameraInfoHolder>,
            errorFlow: f_2<List<MessageListState>>
        ) : CameraRows(camera, rows, cameraList, errorFlow)

        companion object {
            /** No camera is stored or connected: the screen shows only its header, as [Empty]. */
            val NoCameras: ViewState get() = Empty
        }

        /**
         * index is a position in imageList, the list of image items only.
         */
        class ImageList(
            val camera: String,
            val imageList: List<GalleryImageUiItem>,
            val index: Int
        ) : ViewState()

        class CameraList(
            val cameras: List<String>
        ) : ViewState()
    }


    /**
     * Both fields are mutable yet drive equals and hashCode, so changing them changes the hash.
     * hashCode treats null as 0: index 2 and offset 5 give 31 * 2 + 5 = 67, and (null, null)
     * hashes the same as (0, 0) while not being equal to it.
     */
    class GalleryListState(
        var firstVisibleItemIndex: Int?,
        var firstVisibleItemScrollOffset: Int?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GalleryListState) return false

            if (firstVisibleItemIndex != other.firstVisibleItemIndex) return false
            if (firstVisibleItemScrollOffset != other.firstVisibleItemScrollOffset) return false

            return true
        }

        override fun hashCode(): Int {
            var result = firstVisibleItemIndex ?: 0
            result = 31 * result + (firstVisibleItemScrollOffset ?: 0)
            return result
        }

        override fun toString(): String {
            return "GalleryListState(firstVisibleItemIndex=$firstVisibleItemIndex, firstVisibleItemScrollOffset=$firstVisibleItemScrollOffset)"
        }
    }




    var recyclerViewSelectedIndex: Int? = null
    /**
     * Both steps run one after the other on IO: units first refresh their app state, then each
     * camera is synced.
     */
    fun onSyncClicked(cameras: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            prepareSync()
            onPageListBridge(cameras)
        }
    }

    /**
     * Returns quietly when the camera is unknown or has no unit; the log line names the item only
     * when it is an image item, otherwise it prints null.
     */
    fun onTransferCancelClick(item: GalleryItem2) {
        viewModelScope.launch(Dispatchers.IO) {
            val info = getAvailableCameras()[item.camera] ?: return@launch
            val unleashed = info.unleashed ?: return@launch
            Logger.log("request cancel transfer of ${(item as? GalleryImageUiItem)?.name}")
            cameraRepository.cancelTransferOf(unleashed, item.camera, item.elementId)
        }
    }

    /**
     * The first matching branch wins and other container kinds are ignored. The app-state branch
     * runs on the caller's thread; every other branch starts its own coroutine, so the call
     * returns before the work ends.
     */
    fun onContainerChanged(unleashed: Unleashed, container: ProtocolContainer) {
        when {
            container is TransferPayloadContainer -> viewModelScope.launch {
                cameraRepository.receivedTransferPayloadContainer(unleashed, container)
            }

            // Only a setting container of the AppMode type is handled; other camera settings fall
            // through and are ignored.
            container is CameraSettingContainer && container.type == ResourceKey.CameraSettingKey.AppMode ->
                viewModelScope.launch {
                    onAppModeSettingChangedBridge(unleashed, container)
                }

            container is AppStateContainer -> errorDialogHelper.showPermissionState(
                unleashed,
                container.type,
                container.permissions
            )

            container is CameraSerialNumberContainer -> viewModelScope.launch(Dispatchers.IO) {
                ContainerChangeCoroutine(unleashed, this@GalleryModeViewModel)
            }

            container is UnleashedSerialNumContainer -> viewModelScope.launch {
                // The updater is passed as the map block, so it runs while cacheMutex is held.
                withAvailableCamerasMutex(ContainerChangeUpdater(unleashed, this@GalleryModeViewModel))
            }

        }
    }




    /**
     * Per camera: the item last reported as transferring. imageTransferOngoing posts a UI update
     * only when this changes, so progress ticks for the same item update only the progress flow.
     */
    private var imageTransferInfo: MutableMap<String, GalleryItem2?> = mutableMapOf()




    private var selectedInfo: GalleryImageUiItem? = null

    private var downloadingCameras: MutableMap<Unleashed, Boolean> = mutableMapOf()


    private var pageLoaders: MutableMap<String, Job> = mutableMapOf()
    private val pageLoaded = mutableMapOf<String, Boolean>()

    private val pageMutex = Mutex()

    // Picks the gallery state to show once a delete has changed the set of cameras.
    private suspend fun handleNextStateAfterGalleryDelete() {
        // Checks run in this order: the earlier one-camera grid if its camera survived, the empty
        // screen, a single-camera grid, then the overview. It reads currentState, the state before
        // the last change of screen kind, not uiState.
        val singleCamera = currentState as? ViewState.SingleCameraLoaded
        if (singleCamera?.let { cameraItemsById[it.camera] } != null) {
            isCurrentCameraLoaded()
            return
        }
        if (cameraItemsById.isEmpty()) {
            postGalleryUiState(ViewState.NoCameras)
            return
        }
        // The map is known to be non-empty here, so this is the exactly-one-camera case and
        // first() cannot fail.
        if (cameraItemsById.size <= 1) {
            val items = cachedPages[cameraItemsById.keys.first()]?.let { exportProcessor.buildGrid(it) } ?: emptyList()
            postGalleryUiState(
                ViewState.SingleCameraLoaded(
                    cameraItemsById.keys.first(),
                    mapOf(cameraItemsById.keys.first() to items),
                    cameraItemsById.values.toList(),
                    errorDialogHelper.itemsFlow
                )
            )
            return
        }
        // Overview rows are built from a fresh snapshot, with at most three preview items per
        // camera.
        val pages = getAvailableCameras().map { (camera, _) ->
            camera to exportProcessor.buildPreviewGrid(camera, cachedPages[camera] ?: emptyList(), 3)
        }.toMap()
        val cameraInfos = getAvailableCameras().values.toList()
        postGalleryUiState(ViewState.Loaded(pages, cameraInfos, errorDialogHelper.itemsFlow))
    }

    /**
     * The repository returns the new list and the index concerned. The UI is updated before the
     * cache, so withUpdatedLayout compares against the old list: if the count or the id order
     * differs, the camera's rows are rebuilt.
     */
    private suspend fun hideImageInApp(item: GalleryImageUiItem) {
        val (updatedList, index) = cameraRepository.hideImageInApp(item.camera, item.uiElementId)
        updateUiState(index, updatedList, item.camera)
        cachedPages[item.camera] = updatedList
    }

    private suspend fun onImageQueued(camera: String, index: Int, items: List<GalleryItem2>) {
        Logger.d("image Queued at index: $index // uiState $uiState")
        updateUiState(index, items, camera)
    }

    private suspend fun resumeImageTransfer(camera: String, index: Int, items: List<GalleryItem2>) {
        updateUiState(index, items, camera)
    }

    private fun updateProgressForFile(file: String?) {
        if (file != null) {
            updateProgress(file, 1f)
        }
    }

    /**
     * Order matters: the transferring record is cleared, the item's progress is set complete, rows
     * are refreshed, and only then is an item that was pending deletion hidden in the app. An
     * index outside the list gives a null item, so no progress is set.
     */
    private suspend fun imageTransferDone(camera: String, index: Int, items: List<GalleryItem2>) {
        Logger.d("image tranfer done $index,")

        val item = items.getOrNull(index)

        if(item == imageTransferInfo[camera]) imageTransferInfo[camera] = null

        item?.let {
            updateProgress(it.uiElementId, 1f)
        }
        updateUiState(index, items, camera)

        val matched = pendingRequests.removeIf { it == item }
        if (matched) (item as? GalleryImageUiItem)?.let { hideImageInApp(it) }
    }

    /**
     * On failure the item's progress is still set to 1 and the transferring record for the camera
     * is cleared either way. With showError the message goes out with a 5000 ms safeIntervalMs; an
     * unknown camera passes a null unit.
     */
    private suspend fun imageTransferFailed(
        camera: String,
        index: Int,
        items: List<GalleryItem2>,
        error: UserError,
        showError: Boolean
    ) {
        if (showError) {
            val map = getAvailableCameras()
            val camInfo = map[camera]
            errorDialogHelper.showUserError(
                camera = camInfo?.unleashed,
                item = camera,
                error = error,
                safeIntervalMs = 5000L
            )
        }

        val item = items.getOrNull(index)

        if(item == imageTransferInfo[camera]) {
            imageTransferInfo[camera] = null
        }

        item?.let { updateProgress(it.uiElementId, 1f) }
        imageTransferInfo[camera] = null
        updateUiState(index, items, camera)
    }

    /**
     * progress is a percentage: 45 becomes 0.45 in the progress flow. Rows are refreshed only when
     * a different item starts transferring.
     */
    private suspend fun imageTransferOngoing(
        camera: String,
        index: Int,
        items: List<GalleryItem2>,
        progress: Int
    ) {
        val item = items.getOrNull(index)

        if(imageTransferInfo[camera] != item) {
            imageTransferInfo[camera] = item
            updateUiState(index, items, camera)
        }

        item?.let { updateProgress(it.uiElementId, progress / 100f) }
    }

    /**
     * Runs on IO and returns at once; items are reloaded from the database only when the store
     * reports that the move should continue.
     */
    private fun moveCachedFilesToDirectory() {
        viewModelScope.launch(Dispatchers.IO) {
            val continueTransfer = cacheFileStore.moveCachedImagesToStorage()
            if (continueTransfer) moveCachedFiles()
        }
    }







    // set while the app mode of a camera is being switched to gallery mode







    private suspend fun onAppModeSettingChanged(unleashed: Unleashed, setting: CameraSettingContainer) {
        // First shows or clears the wrong-USB-mode message for this setting. When the value is
        // Gallery and the unit has the gallery feature, the handler for that camera's destination
        // starts in its own Default coroutine and is not awaited.
        addRemoveUnsupportedUsbClassError(unleashed, setting)

        val appModeType = setting.getCurrentValue().getCode()
        if (appModeType == ShootMode.Gallery.getCode() && unleashed.hasFeature(Unleashed.Feature.GALLERY)) {
            val destination = cameraRepository.getTransferDestination(unleashed)
            destination?.let {
                viewModelScope.launch(Dispatchers.Default) {
                    handleAppModeSettingChange(it, unleashed)
                }
            }
        }

        // Stops here while a switch for this unit is still in flight.
        if (downloadingStates[unleashed] == true) {
            return
        }

        val appState =
            (unleashed.getContainer(AppStateContainer.getKey()) as AppStateContainer?)?.getAppState()
        // switching is only attempted without a known app state or with app state 4
        if (appModeManager.containsMode(
                unleashed,
                ShootMode.PrepareGallery,
                ShootMode.Gallery
            ) &&
            (appState == null || appState == 4) &&
            unleashed.hasFeature(Unleashed.Feature.GALLERY)
        ) {

            // The flag brackets the suspending switch; if setAppMode throws, it is not reset and
            // later changes for this unit return early above.
            downloadingStates[unleashed] = true
            val result = appModeManager.setAppMode(unleashed, ShootMode.Gallery)
            downloadingStates[unleashed] = false

            // The sheet appears only when the switch returned false, the user has not already
            // answered the sheet for this unit, and the manager still reports PrepareGallery for
            // it.
            if (cameraStates[unleashed] != false && !result
                && appModeManager.containsMode(unleashed, ShootMode.PrepareGallery)
            ) {
                showUsbModeBottomSheet(unleashed)

            }

        }

    }

    /**
     * For an image item the repository first checks its file and may return a position and a new
     * list, which refresh the cache and rows. The pager then opens on the image items of the
     * cache. Example: image items a, b, c with b tapped give ImageList at index 1; an item not
     * found posts nothing.
     */
    private suspend fun openFullScreen(item: GalleryItem2) {

        if (item is GalleryImageUiItem) {
            cameraRepository.updateDatabaseRespectToFileExistence(item)?.let {
                val position = it.first
                val items = it.second
                cachedPages[item.getCameraId()] = items
                updateUiState(position, items, item.getCameraId())
            }
        }
        val items = getItemsForKey(item.getCameraId())
        val imageUiItems = items.filterIsInstance<GalleryImageUiItem>()
        val position = imageUiItems.indexOfFirst { it.getUiElementId() == item.getUiElementId() }
        if (position > -1) {
            postGalleryUiState(
                ViewState.ImageList(
                    item.getCameraId(), imageUiItems,
                    position
                )
            )
        }

    }

    /**
     * The previous state is remembered only when the kind of state changes, which gives
     * onBackPressed its target. NoCameras is the Empty object, so it counts as the same kind as
     * Empty.
     */
    private suspend fun postGalleryUiState(state: ViewState) {
        downloadMutex.withLock {
            if (uiState.javaClass != state.javaClass) {
                currentState = uiState
            }
            uiState = state
            uiStateLiveData.postValue(uiState)
        }
    }

    /**
     * An image not on the SD card only shows a message and sends no request. Otherwise the
     * repository's answer picks a follow-up: a confirmation dialog when this size is already
     * downloaded, another dialog when a higher resolution is, and nothing for other results.
     */
    internal suspend fun requestForImage(
        unleashed: Unleashed,
        item: GalleryImageUiItem,
        size: Int,
        overwrite: Boolean,
        runOnFavorableTiming: Boolean
    ) {
        if (!item.isInSdCard()) {
            viewModelScope.launch {
                activityProvider.getManagerRegistry().getDialogManager().showMessage(
                    message = resources.getString(R.string.info_no_memory_card)
                )
            }
            return
        }
        when (
            cameraRepository.requestSizeForImage(
                unleashed,
                item,
                size,
                overwrite,
                runOnFavorableTiming
            )
        ) {
            GalleryModeManager.DownloadRequestResult.ALREADY_DOWNLOADED -> {
                viewModelScope.launch {
                    showRequestImageConfirmDialog(item, unleashed, size)
                }
            }

            GalleryModeManager.DownloadRequestResult.HIGHER_RES_DOWNLOADED -> {
                viewModelScope.launch {
                    showRequestImageDialog(item, unleashed, size)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Asks the repository for fresh items only when the unit is connected; the returned items are
     * not used here.
     */
    private suspend fun notifyPhotoPrepared(key: String, unleashed: Unleashed) {

        if (unleashed.isConnected()) {
            cameraRepository.getUpToDateGalleryUiItems(unleashed, key)
        }

    }

    /**
     * The id's old pair is dropped and the new one appended. Example: [(a, 0.2), (b, 0.5)] with a
     * at 0.7 becomes [(b, 0.5), (a, 0.7)].
     */
    private fun updateProgress(id: String, progress: Float) {
        val list = progressFlow.value.filter { it.first != id }
        progressFlow.value = list + (id to progress)
    }


    /**
     * The origin string ties the warning to the camera so that removeOrigin clears the same
     * message once the cache holds items; a missing cache counts as empty.
     */
    private fun showNoPhotoMessage(cameraId: String, unleashed: Unleashed) {
        if (cachedPages[cameraId].isNullOrEmpty()) {
            errorDialogHelper.showUserError(
                unleashed, "NoPhotoOn" + cameraId, UserError(
                    resources.getString(R.string.message_no_photo_on_camera),
                    MessageSeverity.Warning
                )
            )
        } else {
            errorDialogHelper.removeOrigin(unleashed, "NoPhotoOn" + cameraId)
        }
    }


    private var imageUiItem: GalleryImageUiItem? = null





    /**
     * Shown when the current value is not Gallery but the allowed values offer PrepareGallery or
     * AttemptGallery. Example: allowed Gallery and PrepareGallery with current PrepareGallery
     * shows it. The message origin is the setting type's string, which the else branch removes
     * together with the app-mode sheet.
     */
    private suspend fun addRemoveUnSupportedUsbClassError(
        cameraService: Unleashed,
        setting: CameraSettingContainer
    ) {
        val hasGalleryMode = setting.allowedValues.any {
            it.valueCode == ShootMode.PrepareGallery.code || it.valueCode == ShootMode.AttemptGallery.code
        }
        if (setting.currentValue.valueCode != ShootMode.Gallery.code && hasGalleryMode) {
            val (manufacture, model) = resolveManufacturerAndModel(cameraService)
            val cta: DisplayAction? = bluetoothState.buildUiError(TryToAction.TryToEnableGallery, manufacture, model)
            // Without a call to action for this make and model nothing is shown, and an earlier
            // message stays.
            return if (cta == null) Unit
            else {
                errorDialogHelper.showUserError(
                    cameraService,
                    setting.type.toString(),
                    errorCodeMapper.buildErrorResult(ErrorCodeKey.ErrorConstant.WrongUSBModeForGallery),
                    buttonText = cta.buttonText,
                    onDisplayAction = UnsupportedUsbErrorAction(
                        model = this,
                        device = cameraService
                    )
                )
            }
        } else {
            errorDialogHelper.removeOrigin(cameraService, setting.type.toString())
            accountStore.dismiss(ResourceKey.CameraSettingKey.AppMode.toString())
        }
    }

    /**
     * Nothing happens when no call to action exists for the make and model. The sheet's uuid is
     * the AppMode key that usbDialogDismissed and the USB error removal dismiss by.
     */
    private suspend fun showUsbModeBottomSheet(cameraService: Unleashed) {
        val (manufacture, model) = resolveManufacturerAndModel(cameraService)
        val cta: DisplayAction? = bluetoothState.buildUiError(TryToAction.TryToEnableGallery, manufacture, model)
        return if (cta == null) Unit
        else {
            // Started on viewModelScope before the sheet is shown and not awaited.
            this@GalleryModeViewModel.viewModelScope.launch(
                block = PrepareGalleryCoroutine(
                    this@GalleryModeViewModel,
                    cameraService
                )
            )
            accountStore.show(
                bottomSheetState = GeneralSingleActionExplanationSheet(
                    uuid = ResourceKey.CameraSettingKey.AppMode.toString(),
                    title = cta.title,
                    onDismiss = EntryAction(
                        this@GalleryModeViewModel,
                        cameraService

                    ),
                    isVisible = true,
                    screenShots = cta.screenShots,
                    explanationText = cta.text,
                    actionButtonText = resources.getString(R.string.ent_retry_connecting),
                    onActionClicked = EntryRetryAction(
                        this@GalleryModeViewModel,
                        cameraService
                    )
                ),

                )
        }

    }

    /**
     * Returns the collecting job, which runs on IO until the flow completes or the scope is
     * cancelled.
     */
    private suspend fun collectGalleryItemsFlow(uuid: String, cameraService: Unleashed) =
        viewModelScope.launch(Dispatchers.IO) {
            val flow = cameraRepository.getTransferStatusFlowFor(
                cameraService, uuid
            )
            flow.collect(
                GalleryItemsFlowCollector(
                    this@GalleryModeViewModel,
                    uuid,
                    cameraService
                )
            )
        }

    /**
     * Each camera is looked up in its own snapshot; one without a unit only logs a warning and the
     * loop continues.
     */
    private suspend fun syncCameras(uuids: List<String>) {
        uuids.forEach { uuid ->
            val cameraService = getAvailableCameras()[uuid]?.unleashed
            if (cameraService != null) {
                notifyPhotoPrepared(uuid, cameraService)
            } else {
                Logger.instance.warn("Sync request failed, Unleashed is not connected ")
            }
        }

    }

    private suspend fun collectSyncStatusFlow(uuid: String, cameraService: Unleashed) =
        viewModelScope.launch(Dispatchers.IO) {
            // drop(1) skips the flow's first emission, and buffer(3) lets up to three emissions
            // wait while the collector is busy.
            val flow =
                cameraRepository.getSyncStatusFlowFor(cameraService, uuid).drop(1).buffer(3)
            flow.collect(
                SyncStatusFlowCollector(
                    this@GalleryModeViewModel,
                    uuid,
                    cameraService
                )
            )
        }

    /**
     * The size info is computed before taking the lock because getDefaultDownloadSizeInfo itself
     * calls getAvailableCameras, which would wait forever inside withAvailableCamerasMutex. size2
     * receives the default size and cameraModel the option list.
     */
    private suspend fun updateCameraInfo(uuid: String, cameraService: Unleashed) {
        val (size2, cameraModel) = loadDropdownItems(uuid)
        withAvailableCamerasMutex(
            CameraInfoUpdater(
                uuid,
                this,
                cameraService,
                cameraModel,
                size2
            )
        )
        // Runs after the holder update, so the warning follows the camera's current cache.
        showNoPhotoMessage(uuid, cameraService)
    }



  // Rebuilds the current UI state after a camera change
  private suspend fun driveCameraChanges(blocked: String? = null, devicesConnected: Unleashed, blockedUpdate: Boolean) {
    // blocked names a camera and blockedUpdate allows switching to the overview; onStateChanged
    // passes no camera and false, so a disconnect only refreshes the holder of a grid showing that
    // unit, or the overview's holders.
    when (val state = uiState) {
      is ViewState.CameraRows -> {
        // Expects a non-empty cameraInfos. The grid keeps its rows and only takes a fresh holder,
        // which must exist in the map because of the !!.
        if (state.cameraInfos.first().unleashed == devicesConnected
          || state.camera == blocked
        ) {
          val cameraInfo = getAvailableCameras()[state.camera]!!
          postGalleryUiState(
            ViewState.CameraRows(
            state.camera,
            state.rows,
            listOf(cameraInfo),
            errorDialogHelper.itemsFlow
          )
          )
        } else {
          // A change for another unit leaves the one-camera grid alone unless a switch is allowed;
          // then every camera gets three-column rows in an overview.
          if (!blockedUpdate) return
          val refreshedRows = getAvailableCameras().map { (camera, _) ->
            camera to exportProcessor.buildCameraRows(camera, cachedPages[camera] ?: emptyList(), COLUMNS_FOR_HORIZONTAL_GRID)
          }.toMap()
          val cameraInfos = getAvailableCameras().values.toList()
          postGalleryUiState(
            ViewState.Loaded(
            refreshedRows,
            cameraInfos,
            errorDialogHelper.itemsFlow
          )
          )
        }
      }
      is ViewState.Loaded -> {
        val cameraInfos = getAvailableCameras().values.toList()
        postGalleryUiState(
          ViewState.Loaded(
          state.rows,
          cameraInfos,
          errorDialogHelper.itemsFlow
        )
        )
      }
      is ViewState.Empty -> {
        // The empty screen changes only when a camera is named: its grid opens with empty rows for
        // every known camera, and the named camera must be in the map.
        if (blocked == null) return
        val rows = getAvailableCameras().keys.associateWith { emptyList<List<Pair<GalleryItem2, Float>>>() }
        val cameraInfo = getAvailableCameras()[blocked]!!
        postGalleryUiState(
          ViewState.CameraRows(
          blocked,
          rows,
          listOf(cameraInfo),
          errorDialogHelper.itemsFlow
        )
        )
      }
      else -> return
    }
  }

  // Updates selection info across active layout states
  private suspend fun refreshSelection(indexSelected: Int, items: List<GalleryItem2>, camera: String) {
    // A one-camera grid updates only for its own camera and uses single-grid rows; the overview
    // updates any camera with three-column rows.
    when (val state = uiState) {
      is ViewState.CameraRows -> {
        if (state.camera == camera) {
          postGalleryUiState(
            ViewState.CameraRows(
            state.camera,
            withUpdatedLayout(indexSelected, items, camera, state.rows, false),
            state.cameraInfos,
            errorDialogHelper.itemsFlow
          )
          )
        }
      }

      is ViewState.Loaded -> {
        postGalleryUiState(
          ViewState.Loaded(
          withUpdatedLayout(indexSelected, items, camera, state.rows, true),
          state.cameraInfos,
          errorDialogHelper.itemsFlow
        )
        )
      }

      else -> Unit
    }
  }

  // Coordinates UI transitions based on the current mode
  private suspend fun updateUiState(indexSelected: Int, items: List<GalleryItem2>, camera: String) {
    // Holds stateMutex for the whole rebuild, so two updates cannot interleave their read of
    // uiState and their post.
    stateMutex.withLock {
      when (val currentState = uiState) {
        is ViewState.CameraRows, is ViewState.Loaded -> {
          refreshSelection(indexSelected, items, camera)
        }

        is ViewState.ImageList -> {
          // The pager keeps the page the user is on, from selectedIndex, rather than the updated
          // index, and posts nothing until a page has been set.
          if (camera == currentState.camera) {
            val images = items.filterIsInstance<GalleryImageUiItem>()
            val index = selectedIndex ?: return@withLock
            postGalleryUiState(
              ViewState.ImageList(
              camera,
              images,
              index
            )
            )
          }
        }

        else -> Unit
      }
    }
  }

  // Builds a new layout map for a single or multi-row layout update
  private fun withUpdatedLayout(
    indexSelected: Int,
    items: List<GalleryItem2>,
    camera: String,
    rows: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
    multiCamera: Boolean,
  ): Map<String, List<List<Pair<GalleryItem2, Float>>>> {
    // A single-entry patch is only done when an item is selected, this camera already has rows,
    // and the new items match the stored ones in count and uiElementId order; any other case
    // rebuilds this camera's rows.
    val isSingleUpdate = indexSelected != -1
      && rows.getOrDefault(camera, emptyList()).isNotEmpty()
      && items.size == getItemsForKey(camera).size
      && items.map { it.uiElementId } == getItemsForKey(camera).map { it.uiElementId }

    // Example: with a cache of a, b, c and new items a, b2, c, index 1 patches only b's entry;
    // with a cache of a, b it rebuilds, as the counts differ. The cache is compared as it stands
    // at call time.
    if (isSingleUpdate) {
      return replaceLayoutEntry(camera, indexSelected, items, rows)
    }

    val updated = rows.toMutableMap()
    updated[camera] = if (multiCamera) {
      exportProcessor.buildCameraRows(camera, items, COLUMNS_FOR_HORIZONTAL_GRID)
    } else {
      exportProcessor.buildRows(items)
    }
    return updated
  }

  /**
   * Returns a new map with a new row list; the maps passed in are left as they were. Only the item
   * of the pair is replaced, while its Float stays.
   */
  private fun replaceLayoutEntry(
    camera: String,
    index: Int,
    allItems: List<GalleryItem2>,
    uiItems: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
  ): Map<String, List<List<Pair<GalleryItem2, Float>>>> {
    val layout = uiItems[camera] ?: emptyList()

    // index must be within allItems; the first row holding the same uiElementId is the one patched.
    val targetId = allItems[index].uiElementId

    val rowIndex = layout.indexOfFirst { row ->
      row.any { (item, _) -> item.uiElementId == targetId }
    }
    // No row holds the item, so the layout is returned unchanged.
    if (rowIndex <= -1) return uiItems

    val updatedLayout = uiItems.toMutableMap()
    val newLayout = layout.toMutableList()

    val rowItems = layout[rowIndex]
    val itemIndex = rowItems.indexOfFirst { (item, _) -> item.uiElementId == targetId }

    val updatedRow = if (itemIndex > -1) {
      rowItems.toMutableList().apply {
        this[itemIndex] = allItems[index] to this[itemIndex].second
      }
    } else rowItems

    newLayout[rowIndex] = updatedRow
    updatedLayout[camera] = newLayout
    return updatedLayout
  }

  companion object {
    /**
     * Columns per camera in the overview rows and when driveCameraChanges switches to the
     * overview.
     */
    private const val COLUMNS_FOR_HORIZONTAL_GRID = 3
  }



    private var galleryItems: Map<String, GalleryItem2> = mutableMapOf()





    /**
     * Only DISCONNECTED is handled; other connection states are ignored.
     */
    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        if (connectionState == ConnectionState.DISCONNECTED) {
            viewModelScope.launch {
                withAvailableCamerasMutex {
                    // Only an existing entry is flipped to false: {u1: true, u2: true} with u1
                    // disconnecting gives {u1: false, u2: true}, while an absent unit adds no
                    // entry. The camera map is copied and put back unchanged around this.
                    cameraStates = cameraStates.map {
                        if (it.key == unleashed) {
                            unleashed to false
                        } else {
                            it.key to it.value
                        }
                    }.toMutableMap()
                }
                // Then the grid or overview refreshes its holders, the unit's messages are cleared
                // and a disconnect error is shown with 5000 passed as the last argument.
                refreshItem(unleashed = unleashed, flag = false)
                errorDialogHelper.clearItems(unleashed)
                errorDialogHelper.showUserError(
                    unleashed,
                    ResourceKey.AppSettingKey.AppState.toString(),
                    errorCodeMapper.buildErrorResult(ErrorCodeKey.ErrorConstant.BluetoothDisconnected),
                    5000
                )
            }
        }
    }

    fun onDropdownMenuItemSelected(
        imageUiItem: GalleryImageUiItem,
        dropdownMenuItem: DropdownMenuItem
    ) {
        val defaultDropDowns = cameraRepository.defaultDropdownItems()

        // Only codes from the default dropdown list ask for confirmation. Any other code goes
        // straight to requestForImage as the requested size.
        if (defaultDropDowns.any { it.codedValue == dropdownMenuItem.codedValue }) {

            // A default code other than 99, 98 or 97 still opens the dialog, with an empty title
            // and a yes that does nothing.
            var titleString = ""
            var lambda: suspend () -> Unit = {}

            when (dropdownMenuItem.codedValue) {
                99 -> {
                    titleString = resources.getString(R.string.galleryModeForceDownloadTitle)
                    // The camera is looked up when "yes" is pressed, not when the item was
                    // selected. If the camera is missing or has no device, nothing is deleted.
                    // The item is recorded only on "yes", so that its deletion on the camera also
                    // hides it in the app (imageTransferDone).
                    lambda = {
                        pendingRequests.add(imageUiItem)
                        val cameraInfo = cameraItemsById[imageUiItem.camera]
                        val unleashed = cameraInfo?.unleashed

                        unleashed?.let {
                            cameraRepository.deleteImageFromCamera(
                                unleashed,
                                imageUiItem.camera,
                                imageUiItem.uiElementId
                            )
                        }
                    }
                }


                // Deletes like 99 but records nothing in pendingRequests, so the item is not
                // hidden in the app when the transfer completes.
                98 -> {
                    titleString = resources.getString(R.string.galleryModeDeleteImage)
                    lambda = {
                        val cameraInfo = cameraItemsById[imageUiItem.camera]
                        val unleashed = cameraInfo?.unleashed

                        unleashed?.let {
                            cameraRepository.deleteImageFromCamera(
                                unleashed,
                                imageUiItem.camera,
                                imageUiItem.uiElementId
                            )
                        }
                    }
                }

                // Yes opens the image in the pager.
                97 -> {
                    titleString = resources.getString(R.string.galleryModeImportImage)
                    lambda = {
                        onImageItemBridge(
                            imageUiItem
                        )
                    }
                }
            }

            // The dialog is built on viewModelScope's main dispatcher; the chosen lambda runs only
            // when yes is pressed.
            viewModelScope.launch {
                val managers = activityProvider.getManagers()
                val dialogBuilder = managers.dialogManager.getDialogBuilder()
                val builder = dialogBuilder.createBuilder(titleString)

                builder.setPositiveButton(R.string.yes) { dialog, _ ->
                    dialog.dismiss()
                    // The lambda runs in its own coroutine after the dialog closes and reads
                    // cameraItemsById without the lock at that time.
                    viewModelScope.launch {
                        lambda()
                    }
                }.setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }.show()
            }
        } else {
            // Runs on the IO dispatcher and reloads the map with loadItemMap instead of reading
            // the cached cameraItemsById.
            viewModelScope.launch(Dispatchers.IO) {
                val cameraInfo = getAvailableCameras()[imageUiItem.camera]

                cameraInfo?.unleashed?.let {
                    // The menu code is passed as the size, with overwrite and runOnFavorableTiming
                    // both set; a camera without a unit gets no request.
                    requestForImage(
                        it,
                        imageUiItem,
                        dropdownMenuItem.codedValue,
                        true,
                        true
                    )
                }
            }
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun onUpgradeClicked() {
        intentEvents.value =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/app-upgrade")
            )
    }

    /**
     * The clicked icon is not used; the pager always opens on the given item.
     */
    fun onFullScreenClicked(
        imageUiItem: GalleryImageUiItem,
        galleryFullScreenIcon: ActionItem
    ) {
        viewModelScope.launch {
            onImageItemBridge(
                imageUiItem
            )
        }
    }

    /**
     * Going back from the settings list returns to currentState.
     */
    fun onGallerySettingsClicked(cameras: List<String>) {
        viewModelScope.launch {
            postGalleryUiState(ViewState.CameraList(cameras))
        }
    }

    /**
     * Stores the item's index in the camera's cache, or -1 when it is not there, into the single
     * shared selectedPosition. An unknown camera stores nothing.
     */
    fun onGalleryItemClicked(galleryUiItem: GalleryItem2) {
        viewModelScope.launch {
            val map = getAvailableCameras()
            val cameraInfo = map[galleryUiItem.cameraName]
            val items = galleryUiItem.galleryItems

            if (cameraInfo != null) {
                cameraInfo.lastSavedIndex = items.indexOf(galleryUiItem.fullScreenedImageItem)
            }
        }
    }

    /**
     * Only a message from the ImageMode origin with error code 57 on an UnleashedDevice triggers
     * an app-state refresh; every other message is only logged.
     */
    fun onMessageClicked(unleashed: Unleashed?, messageListItem: MessageListItem) {
        Logger.log("on message clicked $messageListItem")
        if (messageListItem.originUuid == ResourceKey.CameraSettingKey.ImageMode.toString()) {
            if (messageListItem.errorCode == 57) {
                (unleashed as? UnleashedDevice)?.refreshAppState()
            }
        }
    }

    /**
     * Adds this view model as callback to each enabled unit and has UnleashedDevice units report
     * their app state again.
     */
    fun stopAllCameras() {
        cameras.enabledUnleasheds.forEach {
                it.addCallback(this)
            if (it is UnleashedDevice) {
                it.refreshAppState()
            }
        }
    }

    // ─── Screen state as the fragment renders it ───────────────────

    /**
     * What GalleryModeFragment draws: the overview of several cameras, one camera's grid, the
     * full-screen pager, the gallery settings, or only the header (no camera yet).
     */
    sealed class GalleryModeUiState {
        object Empty : GalleryModeUiState()

        class MultipleCameraView(
            val cameraInfos: List<CameraInfoHolder>,
            val rows: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
            val errorsFlow: f_2<List<MessageListState>>
        ) : GalleryModeUiState()

        class SingleCameraView(
            val camera: String,
            val rows: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
            val cameraInfos: List<CameraInfoHolder>,
            val errorsFlow: f_2<List<MessageListState>>
        ) : GalleryModeUiState()

        class FullScreen(
            val camera: String,
            val imageList: List<GalleryImageUiItem>,
            val index: Int
        ) : GalleryModeUiState()

        class SettingsDialog(val cameras: List<String>) : GalleryModeUiState()
    }

    /** Events raised by the gallery helpers; each one becomes a posted screen state. */
    sealed class Event {
        /** Opens one camera's grid from its placeholder in the overview. */
        class OpenFullScreen(
            val camera: String,
            val rows: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
            val cameraInfos: List<CameraInfoHolder>,
            val errorsFlow: f_2<List<MessageListState>>
        ) : Event()
    }

    /**
     * SingleCameraLoaded goes through the CameraRows branch and becomes a SingleCameraView.
     */
    private fun ViewState.toUiState(): GalleryModeUiState = when (this) {
        is ViewState.Loaded -> GalleryModeUiState.MultipleCameraView(cameraInfos, rows, errorsFlow)
        is ViewState.CameraRows -> GalleryModeUiState.SingleCameraView(camera, rows, cameraInfos, errorsFlow)
        is ViewState.ImageList -> GalleryModeUiState.FullScreen(camera, imageList, index)
        is ViewState.CameraList -> GalleryModeUiState.SettingsDialog(cameras)
        ViewState.Empty -> GalleryModeUiState.Empty
    }

    // One mapped LiveData: the screen observes what this returns on every composition.
    private val uiStates: LiveData<GalleryModeUiState> by lazy { uiStateLiveData.map { it.toUiState() } }

    fun uiState(): LiveData<GalleryModeUiState> = uiStates

    fun downloadProgress(): StateFlow<List<Pair<String, Float>>> = progressFlow

    fun fileShareEvents(): SingleEventLiveData<File> = fileEvents

    fun intentEvents(): SingleEventLiveData<Intent> = intentEvents

    fun title(): String = getTitleText()

    /** The camera whose grid or image is shown, else the screen title. */
    val selectedCamera: String
        get() = when (val state = uiState) {
            is ViewState.CameraRows -> state.camera
            is ViewState.ImageList -> state.camera
            else -> getTitleText()
        }

    /** Scroll position of the grid, kept while the view is rebuilt. */
    val scrollPosition: GalleryListState
        get() = listState

    /**
     * The object is replaced, not copied.
     */
    fun setListState(state: GalleryListState) {
        listState = state
    }

    /** The pager's settled page; image list refreshes keep showing it. */
    fun setCurrentPage(page: Int) {
        // Read by updateUiState when the pager list refreshes.
        selectedIndex = page
    }

    fun onImageClicked(item: GalleryItem2) {
        viewModelScope.launch {
            ImageClickHandler(item, this@GalleryModeViewModel).run()
        }
    }

    fun onDefaultDownloadSizeSelected(selected: Pair<String, Int>) = onDownloadSizeSelected(selected)

    fun onDeleteGalleryClicked(cameras: List<String>) = onDeleteGallery(cameras)

    fun onFeatureBlockerLearnMoreClick() = onUpgradeClicked()

    /** A message of a connected camera was tapped (the grid keeps messages per device). */
    fun onMessageClick(unleashed: Unleashed, messageListItem: MessageListItem) =
        onMessageClicked(unleashed, messageListItem)

    /** True while a listed camera has no gallery feature, so the upgrade blocker is shown. */
    fun shouldShowFeatureBlocker(): Boolean =
        cameraItemsById.values.any { !it.galleryFeatureEnabled }

    fun getFullScreenIconForImage(item: GalleryImageUiItem): List<ActionItem> = buildImageMenuItems(item)

    fun onGalleryModeFullScreenIconClicked(item: GalleryImageUiItem, icon: ActionItem) {
        viewModelScope.launch {
            FullScreenIconClick(icon, this@GalleryModeViewModel, item).run()
        }
    }

    /**
     * Added containers take the same path as changed ones.
     */
    override fun onContainerAdded(unleashed: Unleashed, container: ProtocolContainer) =
        onContainerChanged(unleashed, container)

    // ─── Members the gallery helpers reach ───────────────────

    @get:JvmName("imageLoaderValue")
    internal val imageLoader: GalleryModeManager
        get() = cameraRepository

    internal fun getImageLoader(): GalleryModeManager = cameraRepository

    /** Picks the default size of an item and requests it (first tap on an image). */
    internal val imageDownloader: GalleryModeManager
        get() = cameraRepository

    internal val galleryRepository: NotificationManager2
        get() = errorDialogHelper

    internal fun getTransferNotifier(): NotificationManager2 = errorDialogHelper

    internal val uiItemMapper: GridLayoutHelper
        get() = exportProcessor

    /** Where the storage-access check (StorageAccessCheck) observes the storage permission. */
    internal val fileSaver: RequirementsManager
        get() = cameraInfoStore

    /** Per camera: a sync is running or its result is still shown. */
    @get:JvmName("visibilityFlagsValue")
    internal val visibilityFlags: MutableMap<String, Boolean>
        get() = flagsByCameraId

    /**
     * Same map object as visibilityFlags; both hand out flagsByCameraId itself, so helpers change
     * the real flags.
     */
    internal fun getVisibilityFlags(): MutableMap<String, Boolean> = flagsByCameraId

    /** Per camera: false once the user dismissed or answered the USB-mode sheet. */
    internal val selectedFlags: MutableMap<Unleashed, Boolean>
        get() = cameraStates

    internal val itemsByCamera: Map<String, List<GalleryItem2>>
        get() = cachedPages

    /**
     * Returns the live cache, not a copy; helpers that write it change what row rebuilds and
     * openFullScreen read.
     */
    internal fun getCachedPages(): MutableMap<String, List<GalleryItem2>> = cachedPages

    internal val shareFileEvent: SingleEventLiveData<File>
        get() = fileEvents

    internal var selectedItem: GalleryImageUiItem?
        get() = currentItem
        set(value) {
            currentItem = value
        }

    internal fun selectItem(item: GalleryImageUiItem) {
        currentItem = item
    }

    internal suspend fun openImage(item: GalleryItem2) = openFullScreen(item)

    /** Leaves the pager for the grid it was opened from. */
    internal fun closeFullScreen() {
        // The Boolean from onBackPressed is dropped; when currentState holds neither grid nor
        // overview, nothing is posted.
        onBackPressed()
    }

    /**
     * OpenFullScreen is posted as a CameraRows state, so currentState records what was shown
     * before.
     */
    internal suspend fun emitEvent(event: Event) {
        when (event) {
            is Event.OpenFullScreen -> postGalleryUiState(
                ViewState.CameraRows(event.camera, event.rows, event.cameraInfos, event.errorsFlow)
            )
        }
    }

    /**
     * A copy of the camera map, like getAvailableCameras.
     */
    internal suspend fun loadItemMap(): Map<String, CameraInfoHolder> = getAvailableCameras()

    /**
     * The block runs while cacheMutex is held, with the same rule as withAvailableCamerasMutex.
     */
    internal suspend fun modifyItemMap(block: suspend (MutableMap<String, CameraInfoHolder>) -> Unit) =
        withAvailableCamerasMutex(block)

    internal suspend fun openFullScreenBridge(
        unleashed: Unleashed,
        item: GalleryImageUiItem,
        size: Int,
        overwrite: Boolean,
        runOnFavorableTiming: Boolean
    ) = requestForImage(unleashed, item, size, overwrite, runOnFavorableTiming)

    internal suspend fun onImageItemBridge(item: GalleryItem2) = openFullScreen(item)

    internal suspend fun onAppModeSettingChangedBridge(unleashed: Unleashed, setting: CameraSettingContainer) =
        onAppModeSettingChanged(unleashed, setting)

    private suspend fun addRemoveUnsupportedUsbClassError(unleashed: Unleashed, setting: CameraSettingContainer) =
        addRemoveUnSupportedUsbClassError(unleashed, setting)

    /** Gallery mode reached: start the camera's collectors once and bring its items up to date. */
    private suspend fun handleAppModeSettingChange(camera: String, unleashed: Unleashed) =
        appModeSettingChange(camera, unleashed)

    /** Starts collecting the camera's transfer and sync updates; the job ends with both. */
    internal suspend fun loadItemDetails(camera: String, unleashed: Unleashed): Job {
        // Both collectors start at once on IO as siblings in viewModelScope. The returned job
        // completes when both have ended; cancelling it stops only the waiting, not the
        // collectors.
        val transfers = collectGalleryItemsFlow(camera, unleashed)
        val syncs = collectSyncStatusFlow(camera, unleashed)
        return viewModelScope.launch {
            transfers.join()
            syncs.join()
        }
    }

    internal suspend fun updateItemState(camera: String, unleashed: Unleashed) = updateCameraInfo(camera, unleashed)

    internal suspend fun onPageUpdateBridge(camera: String, unleashed: Unleashed) = updateCameraInfo(camera, unleashed)

    internal suspend fun onPageListBridge(cameras: List<String>) = syncCameras(cameras)

    internal fun onPrepareGalleryBridge(unleashed: Unleashed) = usbDialogDismissed(unleashed)

    internal suspend fun onPrepareStateBridge(unleashed: Unleashed) = showUsbModeBottomSheet(unleashed)

    /**
     * Passes the camera as the name driveCameraChanges matches and may open; the overload below
     * passes none.
     */
    internal suspend fun refreshItem(camera: String, unleashed: Unleashed, fullRefresh: Boolean) =
        driveCameraChanges(camera, unleashed, fullRefresh)

    internal suspend fun refreshItem(unleashed: Unleashed, flag: Boolean) =
        driveCameraChanges(null, unleashed, flag)

    internal suspend fun updateLoadingState(camera: String, unleashed: Unleashed) = showNoPhotoMessage(camera, unleashed)

    internal suspend fun storeItemResult(index: Int, items: List<GalleryItem2>, camera: String) =
        updateUiState(index, items, camera)

    private suspend fun updateImageItems(camera: String, index: Int, items: List<GalleryItem2>) =
        updateUiState(index, items, camera)

    /** Carries the camera's sync flag into its info holder. */
    private fun updateCameraImages(camera: String, cameraItems: MutableMap<String, CameraInfoHolder>) {
        // Must be called with the map from withAvailableCamerasMutex. An absent camera is skipped;
        // otherwise only the syncing flag changes in the copied holder.
        val holder = cameraItems[camera] ?: return
        cameraItems[camera] = holder.copy(syncing = flagsByCameraId[camera] ?: false)
    }

    /**
     * Forwards a progress report in percent to imageTransferOngoing.
     */
    internal suspend fun applyPageUpdate(camera: String, index: Int, items: List<GalleryItem2>, progress: Int) =
        imageTransferOngoing(camera, index, items, progress)

    internal suspend fun refreshPage(camera: String, index: Int, items: List<GalleryItem2>) =
        imageTransferDone(camera, index, items)

    internal suspend fun loadPageItems(camera: String, index: Int, items: List<GalleryItem2>) =
        onImageQueued(camera, index, items)

    internal suspend fun preloadPage(camera: String, index: Int, items: List<GalleryItem2>) =
        resumeImageTransfer(camera, index, items)

    internal suspend fun applyDownloadResult(
        camera: String,
        index: Int,
        items: List<GalleryItem2>,
        error: UserError,
        showError: Boolean
    ) = imageTransferFailed(camera, index, items, error, showError)

    /** A cancelled transfer: its progress indicator is completed. */
    internal fun clearPageCache(uiElementId: String?) = updateProgressForFile(uiElementId)

    /** Storage access granted: images cached meanwhile move to storage and the grid reloads. */
    internal fun refreshGallery() = moveCachedFilesToDirectory()

    /** Reloads every camera's items from the database after files moved or were deleted. */
    internal suspend fun moveCachedFiles() = getImageUiItemsFromDatabase()

    internal suspend fun runNextStateAfterDelete() = handleNextStateAfterGalleryDelete()

    /** The one camera shown is still there: its grid is drawn again from the cache. */
    private suspend fun isCurrentCameraLoaded() {
        // Reads currentState, which may be a SingleCameraLoaded since that is a CameraRows, and
        // posts a plain CameraRows with rows from buildRows; a camera gone from the map posts
        // nothing.
        val camera = (currentState as? ViewState.CameraRows)?.camera ?: return
        val info = getAvailableCameras()[camera] ?: return
        val rows = exportProcessor.buildRows(cachedPages[camera] ?: emptyList())
        postGalleryUiState(ViewState.CameraRows(camera, mapOf(camera to rows), listOf(info), errorDialogHelper.itemsFlow))
    }

    private suspend fun downloadSizeSelected(selected: Pair<String, Int>) = applyDownloadSizeSelected(selected)

    private suspend fun deleteGallery(cameras: List<String>) = deleteGalleryForCameras(cameras)

    /** Before a manual sync, connected cameras report their app state again. */
    private fun prepareSync() {
        // Each enabled UnleashedDevice refreshes its app state; other units are skipped.
        cameras.getEnabledUnleasheds().forEach { (it as? UnleashedDevice)?.refreshAppState() }
    }

    private suspend fun loadDropdownItems(camera: String): Pair<Int, List<DropdownMenuItem>> =
        getDefaultDownloadSizeInfo(camera)

    /**
     * Creates an empty cache entry for an unknown camera.
     */
    private fun getItemsForKey(camera: String): List<GalleryItem2> = getCachedImages(camera)

    /** Plain size glyph for a download size that is not the camera's default. */
    private fun getItemsForKeyIcon(size: Int): CameraIconGlyphs = cameraRepository.toImageQualityEnum(size, false)

    /** Listens for cameras joining: each connected unit gets this view model as its callback. */
    private fun listenToSyncChanges() {
        // Only units enabled at this moment get the callback; this runs once from the init
        // coroutine.
        cameras.getEnabledUnleasheds().forEach { it.addCallback(this) }
    }

    /** The units drop this view model as their callback once the screen is gone. */
    override fun onCleared() {
        // Removes the callback from every unit in unleasheds, not only from the enabled ones it
        // was added to.
        cameras.unleasheds.forEach { it.removeCallback(this) }
        super.onCleared()
    }

    /** The dialogs' string source. */
    internal val thumbnailCache: ResourceProvider
        get() = resources

    private suspend fun resolveManufacturerAndModel(unleashed: Unleashed) = loadCameraMakeAndModel(unleashed)

    private val GalleryItem2.cameraName: String
        get() = camera

    private val GalleryItem2.galleryItems: List<GalleryItem2>
        get() = getItemsForKey(camera)

    private val GalleryItem2.fullScreenedImageItem: GalleryItem2
        get() = this

    /** Where the camera's pager was left; one position is kept for the camera shown. */
    private var CameraInfoHolder.lastSavedIndex: Int?
        get() = selectedPosition
        set(value) {
            // The receiver is ignored: every holder reads and writes the same selectedPosition.
            selectedPosition = value
        }
}
