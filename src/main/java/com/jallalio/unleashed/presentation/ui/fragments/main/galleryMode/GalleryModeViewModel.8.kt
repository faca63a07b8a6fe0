package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import app.camera.model.CameraInfoHolder
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.camera.model.MessageListState
import app.camera3.AppStateContainer
import app.camera3.CameraSerialNumberContainer
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.camera3.TransferPayloadContainer
import app.camera3.UnleashedSerialNumContainer
import app.devices.ResourceProvider
import app.gallery.NotificationManager2
import app.layout.GalleryModeFileManagementHelper
import app.logging.Logger
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.f_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class GalleryModeViewModel(
    private val resource: ResourceProvider,
    private val imageFileManagement: GalleryModeFileManagementHelper,
    private val notificationManager: NotificationManager2,
    private val activityProvider: ActivityProvider,
) : ViewModel(), UnleashedCallback {

    companion object

    sealed class ViewState {
        object Empty : ViewState()

        class Loaded(
            val rowsMap: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
            val cameraInfoMap: List<CameraInfoHolder>,
            val errorsFlow: f_2<List<MessageListState>>
        ) : ViewState()

        class CameraRows(
            val camera: String,
            val rowsMap: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
            val cameraInfoMap: List<CameraInfoHolder>,
            val errorsFlow: f_2<List<MessageListState>>
        ) : ViewState()

        class ImageList(
            val camera: String,
            val imageList: List<GalleryImageUiItem>,
            val index: Int
        ) : ViewState()

        class CameraList(
            val cameras: List<String>
        ) : ViewState()
    }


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

        /**
         * Null fields hash as 0, so a null index and a 0 index collide but equals still tells them
         * apart. Example: index 2, offset 5 gives 31 * 2 + 5 = 67.
         */
        override fun hashCode(): Int {
            var result = firstVisibleItemIndex ?: 0
            result = 31 * result + (firstVisibleItemScrollOffset ?: 0)
            return result
        }

        override fun toString(): String {
            return "GalleryListState(firstVisibleItemIndex=$firstVisibleItemIndex, firstVisibleItemScrollOffset=$firstVisibleItemScrollOffset)"
        }
    }

    private lateinit var cameraInfoMap: MutableMap<String, GalleryItem2>
    private var downloadMutex = Mutex()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var listState: GalleryListState

    /**
     * Starts empty, so collectors see an empty progress list before any update.
     */
    private val progressFlow =
        MutableStateFlow(listOf<Pair<String, Float>>())


    var recyclerViewSelectedIndex: Int? = null
    fun onSyncClicked(cameras: List<String>) {
        // prepareSync finishes before the page list is requested, since both run in order in one
        // coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            prepareSync()
            onPageListBridge(cameras)
        }
    }

    fun onTransferCancelClick(item: GalleryItem2) {
        viewModelScope.launch(Dispatchers.IO) {
            // A camera missing from the gallery items, or one without an Unleashed connection,
            // makes the cancel a silent no-op.
            val info = getGalleryItems()[item.camera] ?: return@launch
            val unleashed = info.unleashed ?: return@launch
            // The logged name is null for items that are not GalleryImageUiItem.
            Logger.log("request cancel transfer of ${(item as? GalleryImageUiItem)?.name}")
            getImageLoader().cancelTransferOf(unleashed, item.camera, item.elementId)
        }
    }

    override fun onContainerChanged(unleashed: Unleashed, container: ProtocolContainer) {
        // Only the first matching branch runs. A CameraSettingContainer of any type other than
        // AppMode, or any unlisted container, is ignored.
        when {
            // viewModelScope runs on the main dispatcher unless told otherwise, and all these
            // launches are cancelled when the ViewModel is cleared.
            container is TransferPayloadContainer -> viewModelScope.launch {
                getImageLoader().receivedTransferPayloadContainer(unleashed, container)
            }

            container is CameraSettingContainer && container.type == ResourceKey.CameraSettingKey.AppMode ->
                viewModelScope.launch {
                    onAppModeSettingChangedBridge(unleashed, container)
                }

            // Unlike the other branches, this runs synchronously on the calling thread rather than
            // in a coroutine.
            container is AppStateContainer -> notificationManager.showPermissionState(
                unleashed,
                container.type,
                container.permissions
            )

            container is CameraSerialNumberContainer -> viewModelScope.launch(Dispatchers.IO) {
                ContainerChangeCoroutine(unleashed, this@GalleryModeViewModel)
            }

            container is UnleashedSerialNumContainer -> viewModelScope.launch {
                onProgressBridge(ContainerChangeUpdater(unleashed, this@GalleryModeViewModel))
            }

        }
    }
}
