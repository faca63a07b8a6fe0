/*
 * Video-capture screen built on CameraSettingsScreen, supplying a fixed title, mode key,
 * remaining-video resource key, red meter style, zone 2 trigger area and a VideoTriggerDriver host
 * for the main device. It also drives a blink flag from VideoCapture interval updates of the main
 * device. A non-zero index starts one coroutine that flips the flag every half second. Index zero
 * cancels it and turns the flag off.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.videoMode

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jallalio.unleashed.R
import app.camera.CameraSettingsScreen
import app.camera.settings.CameraSettingsProvider
import app.camera3.AllowedValuesContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraStatusVideoRemainingContainer
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import app.layout.TimelapseSettingsManager
import app.settings2.ResourceKey
import trigger.VideoTriggerDriver as MainHost
import app.ui.compose.MeterStyle
import app.unleashed.Unleashed
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.device.decode.ValueFactory
import device.settings.LocationHandler
import firmware.update.FirmwareUpdateManager
import table.EncodingTableManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoModeViewModel constructor(
    resourcesManager: ResourceProvider,
    mainRepository: UnleashedManager,
    uiDataProvider: CameraSettingsProvider,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: ParameterMapper,
    messageListManager: NotificationManager2,
    tableManager: EncodingTableManager,
    callToActionManager: CallToActionUiMapper,
    appModeManager: AppModeManager,
    bottomSheetManager: BottomSheetManager,
    errorCodeMapper: ErrorMapper,
    timelapseSettingsHelper: TimelapseSettingsManager,
    settingValueMapper: ValueFactory,
    locationHandler: LocationHandler,
    errorInjectionManager: ErrorInjectionManager
) : CameraSettingsScreen(resourcesManager, mainRepository, uiDataProvider, firmwareUpdateManager, cameraSettingMapper, messageListManager, tableManager, callToActionManager, appModeManager, bottomSheetManager, errorCodeMapper, timelapseSettingsHelper, settingValueMapper, locationHandler, errorInjectionManager){

    /**
     * Holds the single running blink coroutine so a new update can cancel the previous one.
     */
    private var cameraControlJob: Job? = null
    /**
     * Starts false rather than null, because the toggle only inverts a non-null value.
     */
    private var blinking: MutableLiveData<Boolean> = MutableLiveData(false)
    private val themeColor = MeterStyle.RED

    override val screenTitle: String get() {
        return resources.getString(R.string.video_mode)
    }

    /**
     * Returns null, so this screen supplies no settings arguments.
     */
    override fun createSettingsArguments(): Pair<Int, Bundle>? {
        return null
    }

    override val cameraMode: ResourceKey.CameraControlKey get() {
        return ResourceKey.CameraControlKey.VideoCapture
    }

    override fun getResourceKey(): ResourceKey {
        return CameraStatusVideoRemainingContainer.resourceKey
    }

    override fun getMeterStyle(): MeterStyle {
        return themeColor
    }

    /**
     * Image mode changes are ignored on this screen.
     */
    override fun onImageModeChanged(container: CameraSettingContainer) {}

    override fun getDefaultTriggerAreaConfig(): TriggerAreaConfig {
        return TriggerAreaConfig.ZoneConfig.Zone2
    }

    override fun isDeviceSupported(other: Unleashed): Boolean {
        // Compares address2 ignoring case, so only the main device counts as supported.
        return mainDevice.address2.equals(other.address2, true)
    }

    fun getBlinking(): LiveData<Boolean> {
        return blinking
    }

    override fun createMainHost(): MainHost {
        // Builds the trigger driver around the same main device used by the address checks.
        return MainHost(mainDevice)
    }

    override fun updateIntervalSettings(unleashed: Unleashed, cameraContainer: AllowedValuesContainer) {
        // The base handling runs for every device before the main-device filter below.
        super.updateIntervalSettings(unleashed, cameraContainer)
        if (!unleashed.address2.equals(mainDevice.address2, true)) return

        when (cameraContainer.type) {
            ResourceKey.CameraControlKey.VideoCapture -> {
                // Index zero turns blinking off; any other index restarts it.
                if (cameraContainer.index == 0) {
                    // Cancelling runs the job's finally block, and the flag is also set false
                    // directly in case no job exists.
                    cameraControlJob?.cancel()
                    blinking.value = false
                } else {
                    // Cancels any earlier toggler first so two coroutines never flip the flag
                    // against each other.
                    cameraControlJob?.cancel()
                    // Toggle the blinking state every 500 ms, 600 times at most
                    cameraControlJob = viewModelScope.launch {
                        try {
                            // 600 steps of 500 ms stop blinking after 300 seconds even if no zero
                            // index arrives.
                            repeat(600){
                                // If the value were ever null, let would return null and the flag
                                // would stay null.
                                blinking.value = blinking.value?.let { isVisible -> !isVisible }
                                delay(500)
                            }
                        }finally {
                            // Runs on both cancellation and normal completion, so the flag always
                            // ends false.
                            blinking.value = false
                        }
                    }
                }

            }
            else -> return
        }
    }

}
