package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.model.CameraIconGlyphs
import app.camera.model.CameraInfoHolder
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.camera.model.OptionItem
import com.jallalio.unleashed.R
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionManager
import app.gallery.GalleryModeManager
import app.gallery.MessageListManager
import app.gallery.RequirementsManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import app.camera3.CameraSettingContainer
import app.unleashed.UnleashedCallback
import app.device.decode.ErrorMapper
import app.settings2.CameraSettingDefinition
import app.layout.GalleryModeFileManagementHelper
import app.layout.GridLayoutHelper
import java.io.File
import app.activity.ActivityProvider
import bluetooth.ConnectionState
import app.unleashed.Unleashed
import app.devices.UnleashedManager
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData

class GalleryModeViewModel(
    private val mainRepository: UnleashedManager,
    private val resourcesManager: ResourceProvider,
    private val galleryModeManager: GalleryModeManager,
    private val fileManagementHelper: GalleryModeFileManagementHelper,
    private val galleryModeScalingFactorHelper: GridLayoutHelper,
    private val requirementManager: RequirementsManager,
    private val messageListManager: MessageListManager,
    private val activityProvider: ActivityProvider,
    private val callToActionManager: CallToActionManager,
    private val errorCodeMapper: ErrorMapper,
    private val appModeManager: AppModeManager,
    private val bottomSheetManager: BottomSheetManager
) : ViewModel(), UnleashedCallback {

    private var selectedPosition: Int? = null
    private var lastViewState: ViewState? = null
    private var currentItem: GalleryImageUiItem? = null

    private var listState = GalleryListState(null, null)
    private var cameraInfoMap: MutableMap<String, GalleryItem2> = LinkedHashMap()
    private var cameraItemsById: Map<String, CameraInfoHolder> = emptyMap()
    private var loadJobs: MutableMap<String, Job> = LinkedHashMap()
    private val downloadingStates: MutableMap<String, Boolean> = LinkedHashMap()
    private var cacheMutex = Mutex()
    private var stateMutex = Mutex()
    private var uiState: ViewState = ViewState.Empty
    private val downloadMutex = Mutex()
    private var cameraStates: MutableMap<Unleashed, Boolean> = LinkedHashMap()
    private var previousCameraStates: MutableMap<Unleashed, Boolean> = LinkedHashMap()
    private val pendingRequests: MutableList<GalleryImageUiItem> = ArrayList()
    private var cachedPages: MutableMap<String, List<GalleryItem2>> = LinkedHashMap()
    /**
     * Seeded with Empty, which the wait loop in init depends on to hold back the database load
     * until a posted state arrives.
     */
    private val uiStateLiveData = MutableLiveData<ViewState>(uiState)
    private val downloadProgress = MutableStateFlow<List<Pair<String, Float>>>(emptyList())
    private val fileEvent = SingleEventLiveData<File>()
    private val intentEvent = SingleEventLiveData<Intent>()

    init {
        viewModelScope.launch(Dispatchers.Default) {
            val storedNames = galleryModeManager.getStoredCameraNames()
            if (storedNames.isNotEmpty()) {
                val offline = storedNames.map { name ->
                    val (defaultSize, sizeOptions) = getDefaultDownloadSizeInfo(name)
                    // Offline placeholders have no camera object and are marked DISCONNECTED until
                    // a live connection replaces them.
                    CameraInfoHolder(
                        name,
                        null,
                        ConnectionState.DISCONNECTED,
                        galleryModeManager.getCameraModel(name),
                        sizeOptions,
                        defaultSize,
                        false,
                        true
                    )
                }

                updateCameraItems { cameraItems ->
                    offline.forEach { holder -> cameraItems[holder.cameraName] = holder }
                }

                // Several stored cameras share one Loaded state. A single camera gets its own
                // CameraRows state. storedNames is non-empty here, so first() cannot throw.
                val newState = if (offline.size > 1) {
                    ViewState.Loaded(
                        storedNames.associateWith { emptyList() },
                        offline,
                        messageListManager.getMessages()
                    )
                } else {
                    val name = storedNames.first()
                    ViewState.CameraRows(
                        name,
                        mapOf(name to emptyList()),
                        offline,
                        messageListManager.getMessages()
                    )
                }
                postGalleryUiState(newState)

                // Wait until the first state has been delivered to the UI
                while (uiStateLiveData.value is ViewState.Empty) {
                    delay(50)
                }

                getImageUiItemsFromDatabase()
            }

            // When stored names exist, this starts only after the database load above has
            // finished. With no stored names it starts at once.
            launch(Dispatchers.IO) {
                listenToSyncChanges()
            }
        }
    }

    private fun getCachedImages(cameraName: String): List<GalleryItem2> {
        // Stores an empty list for an unknown camera, so the key is present afterwards.
        return cachedPages.getOrPut(cameraName) { emptyList() }
    }

    private suspend fun getImageUiItemsFromDatabase() {
        for ((cameraName, _) in getCameraItemsById()) {
            val items = galleryModeManager.getAllGalleryImageUiItemsFromDatabase(cameraName)
            updateImageItems(cameraName, -1, items)
            // Overwrites any earlier cached page for this camera with the full database result.
            cachedPages[cameraName] = items

            updateCameraItems { cameraItems ->
                updateCameraImages(cameraName, cameraItems)
            }
        }
    }

    /**
     * Returns the model's default quality and one option per allowed size. A null name gives
     * quality 1 and no options. A camera with no ImageMode container also gives no options.
     */
    private suspend fun getDefaultDownloadSizeInfo(cameraName: String?): Pair<Int, List<OptionItem>> {
        val cameraModelQuality = if (cameraName != null) {
            galleryModeManager.getCameraModelQuality(cameraName)
        } else {
            1
        }
        val cameraItems: Map<String, CameraInfoHolder?> = getCameraItemsById()
        val cameraInfoHolder = cameraName?.let { cameraItems.getOrDefault(it, null) }
        val featureContainer =
            cameraInfoHolder?.camera?.getSetting(CameraSettingDefinition.Type.ImageMode) as? CameraSettingContainer
        // Only the lower four bits identify the size; 0 and 0xff are not selectable
        val listCameraSizes = featureContainer?.getAllowedValues()?.mapNotNull { setting ->
            (setting.value and 0xf).takeIf { setting.value != 0 && setting.value != 0xff }
        } ?: emptyList()
        return cameraModelQuality to listCameraSizes.map { id ->
            val cameraOutputSize = galleryModeManager.getImageModeName(id)!!
            OptionItem(
                id,
                null,
                resourcesManager.getFormattedString(R.string.dynamic_size_mode, cameraOutputSize),
                if (cameraModelQuality == id) CameraIconGlyphs.Symbol20NoBGCheckMark else getItemsForKeyIcon(
                    id
                ),
                true
            )
        }
    }

    companion object
}
