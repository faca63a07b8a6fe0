/*
 * Sets up the multi-camera auto-ramping screen as a thin subclass of MultipleCameraBaseViewModel,
 * filling in only what differs per mode. The constructor passes every dependency to the base,
 * along with the Intervalometer control key and the classic meter style. The overrides supply the
 * status key, the trigger area number and the trigger driver, and the base decides when each one
 * is read or called.
 */
package com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.autoRampMode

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
import app.trigger.IntervalTriggerDriver
import app.trigger.BaseTriggerDriver
import app.ui.compose.MeterStyle
import app.ui.multicamera.MultipleCameraBaseViewModel
import app.unleashed.Unleashed
import firmware.update.FirmwareUpdateManager
import table.EncodingTableManager

/**
 * The fifteen parameters are plain constructor parameters, not properties, so they go to the base
 * in the same order and are not kept here; a subclass can reach them again only through inherited
 * getters.
 */
class MultipleCameraAutoRampingModeViewModel(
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
     * The control key and driver type match the timelapse view model, so this value, 3, is the
     * only member that tells the two modes apart in the code here.
     */
    override val triggerAreaId = 3

    /**
     * Builds a new IntervalTriggerDriver for whichever Unleashed the base passes in; unlike the
     * bracketing and photo drivers, it needs only the device.
     */
    override fun createTriggerDriver(unleashed: Unleashed): BaseTriggerDriver {
        return IntervalTriggerDriver(unleashed)
    }
}
