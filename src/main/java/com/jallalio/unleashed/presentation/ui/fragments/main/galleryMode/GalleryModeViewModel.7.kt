package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import app.camera.model.ActionItem
import app.camera.model.CameraInfoHolder
import app.camera.model.DropdownMenuItem
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.camera.model.MessageListItem
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionManager
import app.gallery.GalleryModeManager
import app.gallery.NotificationManager2
import app.layout.GalleryModeFileManagementHelper
import app.layout.GridLayoutHelper
import app.logging.Logger
import app.settings2.ErrorCodeKey
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import app.unleashed.UnleashedDevice
import bluetooth.ConnectionState
import com.jallalio.unleashed.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// This file holds one part of the GalleryModeViewModel class: handlers for connection changes,
// gallery image and dropdown actions, message clicks and stopping cameras. Members used here
// that are declared in other parts:
// sealed class ViewState
// override fun onReceivedMessage(unleashed: Unleashed, message: Message)
// suspend fun loadItemMap(): Map<String, CameraInfoHolder>
// val mediaStorage: ErrorMapper
// suspend fun onImageItemBridge(imageUiItem: GalleryImageUiItem)
// suspend fun postGalleryUiStateBridge(state: ViewState)
// suspend fun requestForImageBridge(unleashed: Unleashed, imageUiItem: GalleryImageUiItem, requestedSize: Int, flag1: Boolean, flag2: Boolean)
// suspend fun onProgressBridge(block: suspend CoroutineScope.() -> Unit)
// suspend fun refreshItem(uiElementId: String?, unleashed: Unleashed, flag: Boolean), uiElementId has a default
class GalleryModeViewModel(
    private val cameras: UnleashedManager,
    private val resources: ResourceProvider,
    private val cameraRepository: GalleryModeManager,
    private val cacheFileStore: GalleryModeFileManagementHelper,
    private val exportProcessor: GridLayoutHelper,
    private val errorDialogHelper: NotificationManager2,
    private val activityProvider: ActivityProvider,
    private val bluetoothState: CallToActionManager,
    private val accountStore: BottomSheetManager
) : ViewModel(), UnleashedCallback {

    private val pendingRequests = mutableListOf<GalleryImageUiItem>()

    private var cameraInfoMap: Map<String, CameraInfoHolder> = mutableMapOf()
    private var galleryItems: Map<String, GalleryItem2> = mutableMapOf()


    private var uiState: ViewState = ViewState.Loading

    private var cameraStates: Map<Unleashed, Boolean> = mutableMapOf()

    val intentEvents = SingleEventLiveData<Intent>()

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        if (connectionState == ConnectionState.DISCONNECTED) {
            viewModelScope.launch {
                onProgressBridge {
                    // Rebuilds the map with this device set to false and every other entry kept; a
                    // device not already present is not added.
                    cameraStates = cameraStates.map {
                        if (it.key == unleashed) {
                            unleashed to false
                        } else {
                            it.key to it.value
                        }
                    }.toMap()
                }
                // Runs only after the progress block has updated cameraStates.
                refreshItem(unleashed = unleashed, flag = false)
                // Clears this device's earlier messages before the disconnect error is shown, so
                // clearing cannot remove the new error.
                errorDialogHelper.clearItems(unleashed)
                errorDialogHelper.showUserError(
                    unleashed,
                    ResourceKey.AppSettingKey.AppState.toString(),
                    mediaStorage.buildErrorResult(ErrorCodeKey.ErrorCode.BluetoothDisconnected),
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
        // straight to requestForImageBridge as the requested size.
        if (defaultDropDowns.any { it.codedValue == dropdownMenuItem.codedValue }) {

            var titleString = ""
            // A default code other than 97, 98 or 99 keeps this no-op, so the dialog still appears
            // but "yes" does nothing.
            var lambda: suspend () -> Unit = {}

            when (dropdownMenuItem.codedValue) {
                99 -> {
                    // Recorded when the item is selected, before the user answers the dialog, so
                    // it is added even if "no" is chosen.
                    pendingRequests.add(imageUiItem)

                    titleString = resources.getString(R.string.galleryModeForceDownloadTitle)
                    // The camera is looked up when "yes" is pressed, not when the item was
                    // selected. If the camera is missing or has no device, nothing is deleted.
                    lambda = {
                        val cameraInfo = cameraInfoMap[imageUiItem.camera]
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


                98 -> {
                    titleString = resources.getString(R.string.galleryModeDeleteImage)
                    lambda = {
                        val cameraInfo = cameraInfoMap[imageUiItem.camera]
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

                97 -> {
                    titleString = resources.getString(R.string.galleryModeImportImage)
                    lambda = {
                        onImageItemBridge(
                            imageUiItem
                        )
                    }
                }
            }

            viewModelScope.launch {
                val managers = activityProvider.getManagers()
                val dialogBuilder = managers.dialogManager.getDialogBuilder()
                val builder = dialogBuilder.createBuilder(titleString)

                // The button callback is not a coroutine, so the suspend action needs its own
                // launch on viewModelScope.
                builder.setPositiveButton(R.string.yes) { dialog, _ ->
                    dialog.dismiss()
                    viewModelScope.launch {
                        lambda()
                    }
                }.setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }.show()
            }
        } else {
            // Runs on the IO dispatcher and reloads the map with loadItemMap instead of reading
            // the cached cameraInfoMap.
            viewModelScope.launch(Dispatchers.IO) {
                val cameraInfo = loadItemMap()[imageUiItem.camera]

                cameraInfo?.unleashed?.let {
                    requestForImageBridge(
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

    fun onUpgradeClicked() {
        intentEvents.value =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/app-upgrade")
            )
    }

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

    fun onGallerySettingsClicked(cameras: List<String>) {
        viewModelScope.launch {
            postGalleryUiStateBridge(ViewState.CameraList(cameras))
        }
    }

    fun onGalleryItemClicked(galleryUiItem: GalleryItem2) {
        viewModelScope.launch {
            val map = loadItemMap()
            val cameraInfo = map[galleryUiItem.cameraName]
            val items = galleryUiItem.galleryItems

            if (cameraInfo != null) {
                // indexOf returns -1 when the full-screened item is not in the list, and that -1
                // is stored as is.
                cameraInfo.lastSavedIndex = items.indexOf(galleryUiItem.fullScreenedImageItem)
            }
        }
    }

    fun onMessageClicked(unleashed: Unleashed?, messageListItem: MessageListItem) {
        Logger.log("on message clicked $messageListItem")
        // Only ImageMode messages with error code 57 trigger a refresh. A null device, or one that
        // is not an UnleashedDevice, is skipped without notice.
        if (messageListItem.originUuid == ResourceKey.CameraSettingKey.ImageMode.toString()) {
            if (messageListItem.errorCode == 57) {
                (unleashed as? UnleashedDevice)?.refreshAppState()
            }
        }
    }

    fun stopAllCameras() {
        // Registers this view model on every enabled device so their callbages reach it. Only
        // UnleashedDevice instances get refreshAppState.
        cameras.enabledUnleasheds.forEach {
                it.addCallback(this)
            if (it is UnleashedDevice) {
                it.refreshAppState()
            }
        }
    }

    companion object

}
