package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.model.CameraInfoHolder
import camera.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.device.decode.ErrorMapper
import app.settings2.UserError
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.GalleryModeManager
import app.gallery.NotificationManager2
import app.gallery.RequirementsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import app.layout.GalleryModeFileManagementHelper
import app.layout.GridLayoutHelper
import app.logging.Logger
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import java.io.File

class GalleryModeViewModel(
    private val resources: ResourceProvider,
    private val unleashedManager: UnleashedManager,
    private val cameraRepository: GalleryModeManager,
    private val cacheFileStore: GalleryModeFileManagementHelper,
    private val exportProcessor: GridLayoutHelper,
    private val cameraInfoStore: RequirementsManager,
    private val errorDialogHelper: NotificationManager2,
    private val bluetoothState: CallToActionUiMapper,
    private val errorCodeMapper: ErrorMapper,
    private val accountStore: BottomSheetManager,
    private val appModeManager: AppModeManager
) : ViewModel(), UnleashedCallback {

    private val uiStateLiveData = MutableLiveData<ViewState>()

    private var currentState: ViewState? = null
    private var uiState: ViewState? = null

    private var config: Config? = null

    private var imageTransferInfo: MutableMap<String, GalleryItem2?> = mutableMapOf()

    private var cameraItemsById: Map<String, CameraInfoHolder> = emptyMap()

    private val progressFlow = MutableStateFlow<List<Pair<String, Float>>>(emptyList())

    private val fileEvents = SingleEventLiveData<File>()

    private val pendingReloadRequests = mutableListOf<GalleryImageUiItem>()

    private var selectedInfo: GalleryImageUiItem? = null

    private var cameraCache: MutableMap<String, List<GalleryItem2>> = mutableMapOf()
    private var downloadingCameras: MutableMap<Unleashed, Boolean> = mutableMapOf()
    private var cameraStates: MutableMap<Unleashed, Boolean> = mutableMapOf()

    companion object

    private var pageLoaders: MutableMap<String, Job> = mutableMapOf()
    private val pageLoaded = mutableMapOf<String, Boolean>()
    private var selectedIndex: Int? = null

    private var stateMutex = Mutex()
    private var downloadMutex = Mutex()
    private val pageMutex = Mutex()

    // Picks the gallery state to show once a delete has changed the set of cameras.
    private suspend fun handleNextStateAfterGalleryDelete() {
        val singleCamera = currentState as? ViewState.SingleCameraLoaded
        // If the shown single camera still exists after the delete, it is re-checked and kept on
        // screen instead of switching layouts.
        if (singleCamera?.let { cameraItemsById[it.camera] } != null) {
            isCurrentCameraLoaded()
            return
        }
        if (cameraItemsById.isEmpty()) {
            postGalleryUiState(ViewState.NoCameras)
            return
        }
        // Empty was handled above, so this means exactly one camera and keys.first() cannot throw.
        if (cameraItemsById.size <= 1) {
            val items = cameraCache[cameraItemsById.keys.first()]?.let { exportProcessor.buildGrid(it) } ?: emptyList()
            postGalleryUiState(
                ViewState.SingleCameraLoaded(
                    cameraItemsById.keys.first(),
                    mapOf(cameraItemsById.keys.first() to items),
                    cameraItemsById.values.toList(),
                    errorDialogHelper.notifications
                )
            )
            return
        }
        // With several cameras, each one gets a preview grid from its cached items, or an empty
        // list if nothing is cached.
        val pages = loadItemMap().map { (camera, _) ->
            camera to exportProcessor.buildPreviewGrid(camera, cameraCache[camera] ?: emptyList(), 3)
        }.toMap()
        val cameraInfos = loadItemMap().values.toList()
        postGalleryUiState(ViewState.Loaded(pages, cameraInfos, errorDialogHelper.notifications))
    }

    private suspend fun hideImageInApp(item: GalleryImageUiItem) {
        val (updatedList, index) = cameraRepository.hideImageInApp(item.camera, item.uiElementId)
        // The state is redrawn from the returned list before that list replaces the cached one.
        updateUiState(index, updatedList, item.camera)
        cameraCache[item.camera] = updatedList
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

    private suspend fun imageTransferDone(camera: String, index: Int, items: List<GalleryItem2>) {
        Logger.d("image tranfer done $index,")

        // An out-of-range index gives null, which skips the progress update but still redraws the
        // state.
        val item = items.getOrNull(index)

        // The in-flight marker is cleared only when the finished item is the one being tracked.
        if(item == imageTransferInfo[camera]) imageTransferInfo[camera] = null

        item?.let {
            // A finished item is set to full progress so its indicator completes.
            updateProgress(it.uiElementId, 1f)
        }
        updateUiState(index, items, camera)

        // Drops every pending reload request equal to the finished item. The hide runs only when
        // one matched and the item is also a GalleryImageUiItem.
        val matched = pendingReloadRequests.removeIf { it == item }
        if (matched) (item as? GalleryImageUiItem)?.let { hideImageInApp(it) }
    }

    private suspend fun imageTransferFailed(
        camera: String,
        index: Int,
        items: List<GalleryItem2>,
        error: UserError,
        showError: Boolean
    ) {
        if (showError) {
            val map = loadItemMap()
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

        // A failed item is also set to 1 so its indicator stops rather than hanging partway.
        item?.let { updateProgress(it.uiElementId, 1f) }
        imageTransferInfo[camera] = null
        updateUiState(index, items, camera)
    }

    private suspend fun imageTransferOngoing(
        camera: String,
        index: Int,
        items: List<GalleryItem2>,
        progress: Int
    ) {
        val item = items.getOrNull(index)

        // The state is redrawn only when a different item starts transferring. Later percentage
        // ticks for the same item go only to the progress flow.
        if(imageTransferInfo[camera] != item) {
            imageTransferInfo[camera] = item
            updateUiState(index, items, camera)
        }

        // Progress arrives as a whole percentage and is stored as a fraction, so 45 becomes 0.45.
        item?.let { updateProgress(it.uiElementId, progress / 100f) }
    }

    private fun moveCachedFilesToDirectory() {
        // Moving files is blocking I/O, so it runs off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val continueTransfer = cacheFileStore.moveCachedImagesToStorage()
            // The transfer continues only when the store reports true.
            if (continueTransfer) moveCachedFiles()
        }
    }
}
