package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import com.jallalio.unleashed.R
import app.camera.settings.ShootMode
import app.gallery.AppModeManager
import app.gallery.GalleryModeManager
import app.gallery.NotificationManager2
import app.gallery.RequirementsManager
import app.gallery.showMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.camera3.AppStateContainer
import app.camera3.CameraSettingContainer
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.settings2.MessageSeverity
import app.settings2.UserError
import app.layout.GalleryModeFileManagementHelper
import app.layout.GridLayoutHelper

class GalleryModeViewModel : ViewModel(), UnleashedCallback {

    companion object

    private var cameraStates = mutableMapOf<Unleashed, Boolean>()
    private var cachedPages = mutableMapOf<String, List<GalleryItem2>>()


    private val cameraRepository: GalleryModeManager
    private val cameraInfoStore: RequirementsManager
    private val resources: app.devices.ResourceProvider
    private val cacheFileStore: app.layout.GalleryModeFileManagementHelper
    private val errorDialogHelper: app.gallery.NotificationManager2
    private val cameras: UnleashedManager
    private val appModeManager: AppModeManager
    private val exportProcessor: app.layout.GridLayoutHelper
    private val cameraStatusFlags: Map<String, Boolean>


    private var currentItem: app.camera.model.GalleryImageUiItem? = null

    // set while the app mode of a camera is being switched to gallery mode
    private var downloadingStates = mutableMapOf<Unleashed, Boolean>()
    private var downloadMutex: Mutex

    private var uiState: ViewState
    private var currentState: ViewState? = null

    private val uiStateLiveData: MutableLiveData<ViewState>

    private val pendingRequests: MutableList<app.camera.model.GalleryImageUiItem>

    private val progressFlow: MutableStateFlow<List<Pair<String, Float>>>

    private val fileEvents: SingleEventLiveData<File>

    private val intentEvents: SingleEventLiveData<Intent>

    private suspend fun onAppModeSettingChanged(unleashed: Unleashed, setting: CameraSettingContainer) {
        addRemoveUnsupportedUsbClassError(unleashed, setting)

        val appModeType = setting.getCurrentValue().getCode()
        if (appModeType == ShootMode.Gallery.getCode() && unleashed.hasFeature(Unleashed.Feature.GALLERY)) {
            val destination = cameraRepository.getTransferDestination(unleashed)
            destination?.let {
                // Transfer handling runs in its own coroutine on Dispatchers.Default, so the mode
                // switch check below does not wait for it.
                viewModelScope.launch(Dispatchers.Default) {
                    handleAppModeSettingChange(it, unleashed)
                }
            }
        }

        // Returns while a switch to gallery mode for this camera is under way, so a call arriving
        // while setAppMode is suspended does not start a second switch.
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

            downloadingStates[unleashed] = true
            val result = appModeManager.setAppMode(unleashed, ShootMode.Gallery)
            downloadingStates[unleashed] = false

            // A null camera state counts as active; only an explicit false suppresses the sheet.
            // The sheet appears only when the switch failed and the camera offers PrepareGallery.
            if (cameraStates[unleashed] != false && !result
                && appModeManager.containsMode(unleashed, ShootMode.PrepareGallery)
            ) {
                showUsbModeBottomSheet(unleashed)

            }

        }

    }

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
        // The position is an index into the image-only list, not the mixed page, so it matches the
        // ImageList below. A result of -1 means the item is absent, and then no state is posted.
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

    private suspend fun postGalleryUiState(state: ViewState) {
        // The mutex keeps uiState and currentState consistent across coroutines. postValue is used
        // because callers may run off the main thread.
        downloadMutex.withLock {
            // currentState keeps the last state of a different type. Updates of the same type
            // replace only uiState, so the earlier screen kind is kept.
            if (uiState.javaClass != state.javaClass) {
                currentState = uiState
            }
            uiState = state
            uiStateLiveData.postValue(uiState)
        }
    }

    private suspend fun requestForImage(
        unleashed: Unleashed,
        item: GalleryImageUiItem,
        size: Int,
        overwrite: Boolean,
        runOnFavorableTiming: Boolean
    ) {
        // Items not on the memory card get a message and no request.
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
            GalleryModeManager.RequestState.ALREADY_DOWNLOADED -> {
                viewModelScope.launch {
                    showRequestImageConfirmDialog(item, unleashed, size)
                }
            }

            GalleryModeManager.RequestState.HIGHER_RES_DOWNLOADED -> {
                viewModelScope.launch {
                    showRequestImageDialog(unleashed, item, size)
                }
            }

            else -> {
            }
        }
    }

    private suspend fun notifyPhotoPrepared(key: String, unleashed: Unleashed) {

        // A disconnected camera is not queried.
        if (unleashed.isConnected()) {
            cameraRepository.getUpToDateGalleryUiItems(unleashed, key)
        }

    }

    /**
     * An existing entry for the id is dropped and re-added at the end. For example, updating a to
     * 0.7 in [(a,0.2),(b,0.5)] gives [(b,0.5),(a,0.7)]. Assigning a new list makes the flow emit.
     */
    private fun updateProgress(id: String, progress: Float) {
        val list = progressFlow.value.filter { it.first != id }
        progressFlow.value = list + (id to progress)
    }


    private fun showNoPhotoMessage(cameraId: String, unleashed: Unleashed) {
        // The origin key is per camera, so the same key clears that camera's warning once photos
        // are cached.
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

}
