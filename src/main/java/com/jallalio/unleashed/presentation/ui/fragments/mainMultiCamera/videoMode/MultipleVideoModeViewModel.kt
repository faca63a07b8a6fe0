/*
 * Sets up the multi-camera video screen and adds recording state on top of the base view model. It
 * uses the VideoCapture control key, the red meter style and video remaining as the status key,
 * and builds a VideoTriggerDriver per device. When a container of the trigger control type is
 * added, onContainerAdded recomputes a flag across all cameras and republishes that camera's item
 * with its recording state.
 */
package com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.videoMode

import app.gallery.AppStateManager
import app.camera.model.MultipleUnleashedItem
import app.camera.settings.CameraSettingsProvider
import app.camera3.CameraControlContainer
import app.camera3.ProtocolContainer
import app.device.decode.BatteryLevelMapper
import app.device.decode.ErrorMapper
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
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
import trigger.VideoTriggerDriver
import app.ui.compose.MeterStyle
import app.ui.multicamera.MultipleCameraBaseViewModel
import app.unleashed.Unleashed
import firmware.update.FirmwareUpdateManager
import table.EncodingTableManager

class MultipleVideoModeViewModel(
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
    CameraKeys.CameraControlKey.VideoCapture, MeterStyle.RED){

    override val cameraType = CameraKeys.CameraStatusKey.VideoRemaining
    override val triggerAreaId = 1

    /**
     * Written only from onContainerAdded; true only when every entry in mCameraItems has
     * currentValueControl equal to 1.
     */
    val recordingFlag = SingleEventLiveData<Boolean>()

    override fun createTriggerDriver(unleashed: Unleashed): BaseTriggerDriver {
        return VideoTriggerDriver(unleashed)
    }

    /**
     * Calls super first so the base handles the container before mCameraItems is read here;
     * containers of any other type get no extra work.
     */
    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        super.onContainerAdded(unleashed, cameraContainer)

        if (cameraContainer.type == getTriggerControlType()) {
            //Flag whether every camera reports a control value of 1
            val anyVideoMode = mCameraItems.values.all { it.currentValueControl == 1 }
            recordingFlag.value = anyVideoMode

            //Additionally, publish this into the model
            val camera: MultipleUnleashedItem = mCameraItems[unleashed.address2]!!
            // The cast needs a CameraControlContainer, otherwise it throws a ClassCastException;
            // an index of 1 sets isVideoRecording and any other index clears it.
            val update = camera.copy(isVideoRecording = (cameraContainer as CameraControlContainer).index == 1)
            publishItem(unleashed, update)
        }
    }

}
