/*
 * Sets up the multi-camera bracketing screen as a thin subclass of MultipleCameraBaseViewModel. It
 * passes all fifteen dependencies through with the Bracketing control key and the classic meter
 * style, and reports photos remaining as its status key. Its driver also takes the encoding table
 * manager and vibration helper, which it gets back from the base through inherited getters because
 * the constructor does not store them.
 */
package com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.bracketingMode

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
import app.trigger.BracketingTriggerDriver
import app.ui.compose.MeterStyle
import app.ui.multicamera.MultipleCameraBaseViewModel
import app.unleashed.Unleashed
import firmware.update.FirmwareUpdateManager
import table.EncodingTableManager

class MultipleCameraBracketingModeViewModel(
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
    CameraKeys.CameraControlKey.Bracketing, MeterStyle.CLASSIC){

    /**
     * Photos remaining is the status key in every mode here except video, which uses video
     * remaining.
     */
    override val cameraType = CameraKeys.CameraStatusKey.PhotosRemaining
    /**
     * Each mode view model here uses a different value: 0, 1, 2, 3 or 29.
     */
    override val triggerAreaId = 29

    /**
     * Each call builds a fresh BracketingTriggerDriver tied to the given Unleashed, along with the
     * base's table manager and vibration helper.
     */
    override fun createTriggerDriver(unleashed: Unleashed): BaseTriggerDriver {
        return BracketingTriggerDriver(unleashed, getTableManager(), getVibrationManager())
    }

}
