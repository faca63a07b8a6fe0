/*
 * Adapts a shared interval view model for the intervalometer screen by supplying constant values
 * and small factories that the base class consumes. It keeps no state of its own: every dependency
 * goes straight to the base constructor. The overrides fix the mode, title, camera-control key and
 * default zone, start the photos-remaining count at UNKNOWN_COUNT, and build the settings-screen
 * arguments from the interval setting currently in visibleSettings.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.intervalometer

import android.os.Bundle
import app.camera3.CameraStatusPhotosRemainingContainer
import com.jallalio.unleashed.R
import app.crashlytics.CrashlyticsManager
import app.unleashed.Unleashed as CameraDevice
import firmware.update.FirmwareUpdateManager
import presentation.interval.BaseIntervalViewModel
import app.storage.localsource.IntervalLocalSource
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper as CallToActionManager
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2 as MessageListManager
import app.device.decode.ParameterMapper as CameraSettingMapper
import app.device.decode.ErrorMapper as ErrorCodeMapper
import app.device.decode.ValueFactory as SettingValueMapper
import photomode.PhotoModeFragment
import app.camera.settings.CameraSettingsProvider as UiDataProvider
import app.devices.UnleashedManager as MainRepository
import app.devices.ResourceProvider as ResourcesManager
import app.settings2.ResourceKey
import app.camera3.CameraStatusPhotosRemainingContainer.Companion.UNKNOWN_COUNT
import app.camera.model.TimelapseSetting
import table.EncodingTableManager as TableManager
import app.layout.TimelapseArrowMapper as TimelapseArrowHelper
import app.layout.TimelapseSettingsManager as TimelapseSettingsHelper
import app.ui.compose.MeterStyle as TriggerMode
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig

/**
 * Arguments reach the base constructor by position, so that call must follow the base signature.
 * There, bottomSheetManager comes before errorInjectionManager, the reverse of their order in this
 * constructor.
 */
class TimelapseModeViewModel(
    resourcesManager: ResourcesManager,
    mainRepository: MainRepository,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: CameraSettingMapper,
    messageListManager: MessageListManager,
    tableManager: TableManager,
    uiDataProvider: UiDataProvider,
    errorCodeMapper: ErrorCodeMapper,
    timelapseSettingsHelper: TimelapseSettingsHelper,
    settingValueMapper: SettingValueMapper,
    callToActionManager: CallToActionManager,
    appModeManager: AppModeManager,
    errorInjectionManager: ErrorInjectionManager,
    bottomSheetManager: BottomSheetManager,
    intervalLocalSource: IntervalLocalSource,
    crashlyticsManager: CrashlyticsManager,
    timelapseArrowHelper: TimelapseArrowHelper
) : BaseIntervalViewModel(
    resourcesManager,
    mainRepository,
    firmwareUpdateManager,
    cameraSettingMapper,
    messageListManager,
    tableManager,
    uiDataProvider,
    errorCodeMapper,
    timelapseSettingsHelper,
    settingValueMapper,
    callToActionManager,
    appModeManager,
    bottomSheetManager,
    errorInjectionManager,
    intervalLocalSource,
    crashlyticsManager,
    timelapseArrowHelper
) {

    /**
     * Always TIMER, whatever the camera's current state.
     */
    override fun getCameraInfoProvider(): TriggerMode = TriggerMode.TIMER
    /**
     * A getter rather than a stored value, so the string is read from resources on every access.
     */
    override val screenTitle: String get() = resourcesManager.getString(R.string.intervalometer)
    override val cameraMode: ResourceKey.CameraControlKey get() = ResourceKey.CameraControlKey.Intervalometer

    /**
     * Re-read from the companion property on each access instead of being cached here.
     */
    override val deviceModelForJpgPreview: ResourceKey get() = CameraStatusPhotosRemainingContainer.photosRemainingType

    override fun getDefaultTriggerAreaConfig(): TriggerAreaConfig.ZoneConfig {
        // This is a constant default; nothing here chooses a different zone.
        return TriggerAreaConfig.ZoneConfig.Zone3
    }

    override fun createPhotosRemainingContainer(): CameraStatusPhotosRemainingContainer {
        // Each call returns a new container whose count starts at UNKNOWN_COUNT, so no count
        // carries over between containers.
        return CameraStatusPhotosRemainingContainer(UNKNOWN_COUNT)
    }

    // Timelapse mode leaves the settings unchanged.
    override fun MutableMap<TimelapseSetting.SettingType, TimelapseSetting>.applyModeOverrides() {
    }

    /**
     * The header label uses the same string as screenTitle.
     */
    override fun createSettingsArguments(): Pair<Int, Bundle> {
        return Pair(
            0,
            PhotoModeFragment.createArguments(
                headerLabel = resourcesManager.getString(R.string.intervalometer),
                triggerAreaConfiguration = 5,
                timelapseSettings = visibleSettings[TimelapseSetting.SettingType.INTERVAL]?.let { arrayListOf(it) }
            )
        )
    }

    // Two devices count as the same camera when their identifiers match, ignoring case.
    override fun isDeviceSupported(other: CameraDevice): Boolean {
        return mainDevice.getAddress().equals(other.getAddress(), ignoreCase = true)
    }

}
