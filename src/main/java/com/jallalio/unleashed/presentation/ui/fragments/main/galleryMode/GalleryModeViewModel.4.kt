package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.encoding.TryToAction
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.camera.model.GeneralSingleActionExplanationSheet
import app.camera.settings.ShootMode
import app.camera3.CameraSettingContainer
import app.device.decode.ErrorMapper
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionManager
import app.gallery.CallToActionManager.DisplayAction
import app.gallery.GalleryModeManager
import app.gallery.NotificationManager2
import app.gallery.RequirementsManager
import app.layout.GalleryModeFileManagementHelper
import app.layout.GridLayoutHelper
import app.settings2.ErrorCodeKey
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import com.jallalio.unleashed.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import app.logging.Logger

class GalleryModeViewModel(
    private val cameras: UnleashedManager,
    private val resources: ResourceProvider,
    private val cameraRepository: GalleryModeManager,
    private val cacheFileStore: GalleryModeFileManagementHelper,
    private val exportProcessor: GridLayoutHelper,
    private val cameraInfoStore: RequirementsManager,
    private val errorDialogHelper: NotificationManager2,
    private val bluetoothState: CallToActionManager,
    private val errorCodeMapper: ErrorMapper,
    private val accountStore: BottomSheetManager
) : ViewModel(), UnleashedCallback {

    private var imageUiItem: GalleryImageUiItem? = null

    private var cameraInfoMap = mapOf<String, GalleryItem2>()


    private var uiState: ViewState = ViewState.Initial(ErrorInfo.Default)

    companion object

    private suspend fun addRemoveUnSupportedUsbClassError(
        cameraService: Unleashed,
        setting: CameraSettingContainer
    ) {
        val hasGalleryMode = setting.allowedValues.any {
            it.valueCode == ShootMode.PrepareGallery.code || it.valueCode == ShootMode.AttemptGallery.code
        }
        // Show the USB-mode error only when the camera is not in Gallery mode but lists a prepare
        // or attempt gallery value, meaning it could be switched.
        if (setting.currentValue.valueCode != ShootMode.Gallery.code && hasGalleryMode) {
            val (manufacture, model) = resolveManufacturerAndModel(cameraService)
            val cta: DisplayAction? = bluetoothState.buildUiError(TryToAction.TryToEnableGallery, manufacture, model)
            // With no call to action for this manufacturer and model, no error is shown at all.
            return if (cta == null) Unit
            else {
                // The error is keyed by the setting type, the same key removeOrigin uses below, so
                // a later call clears it.
                errorDialogHelper.showUserError(
                    cameraService,
                    setting.type.toString(),
                    errorCodeMapper.buildErrorResult(ErrorCodeKey.Code.WrongUSBModeForGallery),
                    buttonText = cta.buttonText,
                    onDisplayAction = UnsupportedUsbErrorAction(
                        galleryModeViewModel = this,
                        cameraService = cameraService
                    )
                )
            }
        } else {
            // Once the mode is Gallery or gallery values are not offered, clear the earlier error
            // and dismiss the AppMode sheet.
            errorDialogHelper.removeOrigin(cameraService, setting.type.toString())
            accountStore.dismiss(ResourceKey.CameraSettingKey.AppMode.toString())
        }
    }

    private suspend fun showUsbModeBottomSheet(cameraService: Unleashed) {
        val (manufacture, model) = resolveManufacturerAndModel(cameraService)
        val cta: DisplayAction? = bluetoothState.buildUiError(TryToAction.TryToEnableGallery, manufacture, model)
        return if (cta == null) Unit
        else {
            // The prepare coroutine is launched without waiting for it, so it runs while the sheet
            // is shown.
            this@GalleryModeViewModel.viewModelScope.launch(
                block = PrepareGalleryCoroutine(
                    this@GalleryModeViewModel,
                    cameraService
                )
            )
            // The sheet's uuid is the AppMode key, the same key dismissed when the camera reaches
            // Gallery mode.
            accountStore.show(
                sheet = GeneralSingleActionExplanationSheet(
                    uuid = ResourceKey.CameraSettingKey.AppMode.toString(),
                    title = cta.title,
                    onDismiss = EntryAction(
                        this@GalleryModeViewModel,
                        cameraService

                    ),
                    visible = true,
                    videoAsset = cta.videoAsset,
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
     * Returns the Job. Collection runs on IO until viewModelScope is cancelled.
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
     * Camera infos are loaded again for each uuid. A uuid with no connected Unleashed is logged
     * and skipped, and the rest still sync.
     */
    private suspend fun syncCameras(uuids: List<String>) {
        uuids.forEach { uuid ->
            val cameraService = loadCameraInfos()[uuid]?.unleashed
            if (cameraService != null) {
                notifyPhotoPrepared(uuid, cameraService)
            } else {
                Logger.instance.warn("Sync request failed, Unleashed is not connected ")
            }
        }

    }

    private suspend fun collectSyncStatusFlow(uuid: String, cameraService: Unleashed) =
        viewModelScope.launch(Dispatchers.IO) {
            // Skip the first emitted sync status so the collector only sees later ones. The buffer
            // lets up to three statuses queue while the collector is busy; after that the producer
            // suspends.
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

    private suspend fun updateCameraInfo(uuid: String, cameraService: Unleashed) {
        val (size2, cameraModel) = loadDropdownItems(uuid)
        updateCameraInfoMap(
            CameraInfoUpdater(
                uuid,
                this,
                cameraService,
                cameraModel,
                size2
            )
        )
        showNoPhotoMessage(uuid, cameraService)
    }
}
