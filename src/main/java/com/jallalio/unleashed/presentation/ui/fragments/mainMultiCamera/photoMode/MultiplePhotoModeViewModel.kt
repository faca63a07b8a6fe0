/*
 * Sets up the multi-camera single-photo screen by configuring MultipleCameraBaseViewModel with the
 * Trigger control key and the classic meter style. As in bracketing, the driver gets the device
 * plus the table manager and vibration helper fetched back from the base, since the constructor
 * forwards its parameters rather than storing them. The status key is photos remaining.
 */
package com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.photoMode

import app.gallery.AppStateManager
import app.camera.settings.CameraSettingsProvider
import app.device.decode.BatteryLevelMapper
import app.device.decode.ErrorMapper
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper as CallToActionManager
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import app.gallery.VibrationHelper
import app.gallery.KeyEventHelper as AuthService
import app.settings2.ResourceKey as CameraKeys
import app.trigger.BaseTriggerDriver
import app.trigger.PhotoTriggerDriver
import app.ui.compose.MeterStyle
import app.ui.multicamera.MultipleCameraBaseViewModel
import app.unleashed.Unleashed
import firmware.update.FirmwareUpdateManager
import table.EncodingTableManager

/**
 * Differs from the bracketing view model only in its control key, its trigger area number and the
 * driver class it builds; the constructor list and how it forwards are the same.
 */
class MultiplePhotoModeViewModel(
    errorCodeMapper: ErrorMapper,
    errorInjectionManager: ErrorInjectionManager,
    mainRepository: UnleashedManager,
    uiDataProvider: CameraSettingsProvider,
    appStateManager: AppStateManager,
    cameraBatteryMapper: BatteryLevelMapper,
    firmwareUpdateManager: FirmwareUpdateManager,
    keyEventHelper: AuthService,
    messageListManager: NotificationManager2,
    tableManager: EncodingTableManager,
    vibrationManager: VibrationHelper,
    appModeManager : AppModeManager,
    callToActionManager: CallToActionManager,
    bottomSheetManager: BottomSheetManager,
    resourcesManager: ResourceProvider,
) : MultipleCameraBaseViewModel(
    errorCodeMapper, errorInjectionManager, mainRepository, uiDataProvider, appStateManager, cameraBatteryMapper, firmwareUpdateManager,
    keyEventHelper, messageListManager, tableManager, vibrationManager,
    appModeManager, callToActionManager, bottomSheetManager, resourcesManager,
    CameraKeys.CameraControlKey.Trigger, MeterStyle.CLASSIC) {

    override val cameraType = CameraKeys.CameraStatusKey.PhotosRemaining
    override val triggerAreaId = 0



    /**
     * Returns a new PhotoTriggerDriver on each call; the base, which calls this override, decides
     * which Unleashed it drives and when.
     */
    override fun createTriggerDriver(unleashed: Unleashed): BaseTriggerDriver {
        return PhotoTriggerDriver(unleashed, getTableManager(), getVibrationManager())
    }

}
