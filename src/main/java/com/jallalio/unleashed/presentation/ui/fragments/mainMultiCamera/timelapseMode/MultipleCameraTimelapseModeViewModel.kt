/*
 * Sets up the multi-camera timelapse screen on top of MultipleCameraBaseViewModel, using the
 * Intervalometer control key and the classic meter style. It forwards all fifteen dependencies
 * unchanged, reports photos remaining, and builds each IntervalTriggerDriver from the device
 * alone.
 */
package com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.timelapseMode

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
import app.trigger.IntervalTriggerDriver
import app.ui.compose.MeterStyle
import app.ui.multicamera.MultipleCameraBaseViewModel
import app.unleashed.Unleashed
import firmware.update.FirmwareUpdateManager
import table.EncodingTableManager

/**
 * Shares its control key, status key, meter style and driver type with the auto-ramping view
 * model, so the two differ here only in triggerAreaId.
 */
class MultipleCameraTimelapseModeViewModel(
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
    CameraKeys.CameraControlKey.Intervalometer, MeterStyle.CLASSIC){

    override val cameraType = CameraKeys.CameraStatusKey.PhotosRemaining
    /**
     * The value 2 here, against 3 in auto-ramping, is what keeps the two interval-based modes
     * apart; making them equal would leave nothing in these classes to tell them apart.
     */
    override val triggerAreaId = 2

    /**
     * Needs only the device; no table manager or vibration helper is passed, unlike the photo and
     * bracketing drivers.
     */
    override fun createTriggerDriver(unleashed: Unleashed): BaseTriggerDriver {
        return IntervalTriggerDriver(unleashed)
    }

}
