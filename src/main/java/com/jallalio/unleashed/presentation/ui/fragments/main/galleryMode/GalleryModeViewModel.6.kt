package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import app.camera.model.ActionItem
import app.camera.model.CameraIconGlyphs
import app.camera.model.CameraInfoHolder
import app.camera.model.DropdownMenuItem
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.camera.settings.ShootMode
import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.gallery.BottomSheetManager
import app.gallery.GalleryModeManager
import app.gallery.NotificationManager2
import app.gallery.RequirementsManager
import app.layout.GalleryModeFileManagementHelper
import app.layout.GridLayoutHelper
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import com.jallalio.unleashed.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

@HiltViewModel
class GalleryModeViewModel @Inject constructor(
    private val cameras: UnleashedManager,
    private val resources: ResourceProvider,
    private val cameraRepository: GalleryModeManager,
    private val cacheFileStore: GalleryModeFileManagementHelper,
    private val exportProcessor: GridLayoutHelper,
    private val cameraInfoStore: RequirementsManager,
    private val errorDialogHelper: NotificationManager2,
    private val activityProvider: ActivityProvider,
    private val accountStore: BottomSheetManager,
    private val createScopedUnleashed: UnleashedFactory,
) : ViewModel(), UnleashedCallback {

    private var selectedIndex: Int? = null
    private var currentState: ViewState? = null
    private var listState: GalleryListState? = null
    private var cameraInfoMap: Map<String, GalleryItem2> = emptyMap()
    private var cameraItemsById: Map<String, CameraInfoHolder> = emptyMap()
    private val flagsByCameraId: MutableMap<String, Boolean> = mutableMapOf()
    private var uiState: ViewState? = null

    // Guards every read and write of cameraItemsById
    private val cacheMutex = Mutex()
    /**
     * Pages keyed by camera id. A camera with no entry is read as an empty list.
     */
    private var cachedPages: Map<String, List<GalleryItem2>> = emptyMap()
    private val uiStateLiveData = MutableLiveData<ViewState>()
    private val progressFlow = MutableStateFlow<List<Pair<String, Float>>>(emptyList())
    private val fileEvents = SingleEventLiveData<File>()
    private val intentEvents = SingleEventLiveData<Intent>()

    companion object

    /**
     * Returns a snapshot taken under the lock, so callers can iterate it without holding the
     * mutex.
     */
    private suspend fun getAvailableCameras(): Map<String, CameraInfoHolder> {
        return cacheMutex.withLock {
            cameraItemsById.toMap()
        }
    }

    private fun usbDialogDismissed(camera: Unleashed) {
        viewModelScope.launch {
            selectedFlags.put(camera, false)
            appModeManager.setAppMode(camera, ShootMode.AttemptGallery)
        }
        accountStore.dismiss(ResourceKey.CameraSettingKey.AppMode.toString())
    }

    /**
     * Runs the make and model load on Dispatchers.Default, whatever dispatcher the caller uses.
     */
    private suspend fun loadCameraMakeAndModel(camera: Unleashed): Pair<CameraManufacturerContainer, CameraModelContainer> =
        withContext(Dispatchers.Default)  {
            camera.loadCameraMakeAndModel()
        }

    /**
     * Copy-on-write: the block edits a private copy, which replaces cameraItemsById only after the
     * block returns. If the block throws, the old map stays. The mutex is not reentrant, so the
     * block must not call getAvailableCameras or this method again, or it waits forever.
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
        return cameraRepository.toImageQualityEnum(sizes, true)
    }

    fun getTitleText(): String =
        resources.getString(R.string.gallery_title)

    fun getDropdownItemsForImage(galleryUiItem: GalleryItem2): List<DropdownMenuItem> {
        // Blocks the calling thread until the lock is free and the items are built.
        return runBlocking {
            val camera = getAvailableCameras()[galleryUiItem.camera]?.unleashed
            cameraRepository.generateDropdownItemsFor(
                images = galleryUiItem,
                isConnected = camera?.isConnected() == true
            )
        }
    }

    fun buildImageMenuItems(
        galleryImageUiItem: GalleryImageUiItem,
    ): List<ActionItem> {
        val actionItems: MutableList<ActionItem> = ArrayList()

        // Only the low four bits of a size value identify the size
        val smallestDownloadedSize = galleryImageUiItem.downloadedSizes.map {
            // Only the low four bits are compared, so 0x23 and 0x03 both count as size 3. With no
            // downloaded sizes, 1 is used.
            it and 0xF
        }.sorted().firstOrNull() ?: 1
        val imageSize = cameraRepository.toImageQualityEnum(smallestDownloadedSize, false)
        actionItems.add(ActionItem.IconItem.SymbolItem(imageSize))

        if(!galleryImageUiItem.isInSdCard) {
            actionItems.add(ActionItem.IconItem.SdnaItem)
        }

        val defaultJpegItems = cameraRepository.defaultDropdownItems()
        getDropdownItemsForImage(galleryImageUiItem).forEach {
            // Only sizes missing from the default list get an extra option, matched on the full
            // coded value. The downloaded check compares only the low four bits. A null result
            // from createQualityOption adds nothing.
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

        // The delete, close and share buttons always come after the size options, in this order.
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

    fun hasMultipleCameras(): Boolean {
        return cameraItemsById.size > 1
    }

    /**
     * Returns true when the back press is handled here. An image or camera list goes back to the
     * state saved in currentState. Camera rows go back to the overview only when there is more
     * than one camera. Otherwise false leaves the press to the caller.
     */
    fun onBackPressed(): Boolean {
        return when (uiState) {
            is ViewState.ImageList,
            is ViewState.CameraList -> {
                val newState = when (val state = currentState) {
                    is ViewState.CameraRows -> {
                        val rows = cachedPages[state.camera]?.let { exportProcessor.groupIntoRows(it) } ?: emptyList()
                        // Rebuilt from the cache. The camera must still be in cameraItemsById, or
                        // the lookup throws.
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
                            // A camera with no cached page is grouped from an empty list.
                            id to exportProcessor.groupForCamera(cameraId = id, items = list, maxCount = 3)
                        }.toMap(),
                        cameras = cameraItemsById.values.toList(),
                        errorFlow = errorDialogHelper.itemsFlow
                    )

                    else -> null
                }

                // The new state is posted from a coroutine, and true is returned at once, even
                // when there is no state to restore.
                if (newState != null) {
                    viewModelScope.launch {
                        postGalleryUiState(newState)
                    }
                }
                true
            }
            is ViewState.CameraRows -> {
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
            // Nothing to go back to, so the press is not handled.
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
        // Deletion runs on the IO dispatcher, not the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            deleteGallery(cameras)
        }
    }

}
