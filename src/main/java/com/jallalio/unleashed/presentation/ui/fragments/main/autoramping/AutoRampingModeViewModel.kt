/*
 * Extends the base ramping view model for the auto-ramping screen by adding three single-value
 * settings: algorithm, adjust and ramping order. applyModeOverrides first puts these into the
 * settings map with placeholder pickers. updateShutterSettings later fills them from camera
 * setting containers and marks the camera default with a trailing "*". onPickerValueChanged strips
 * that marker again before the base class sees the value. selectSetting sets the control-center
 * status before the base selection runs, and refreshCurrentSetting switches the three added
 * settings to a single picker.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.autoramping

import app.crashlytics.CrashlyticsManager
import android.os.Bundle
import app.camera3.CameraSettingContainer
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.customViews.PickerView.PickerType
import app.ui.compose.MeterStyle
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.device.decode.ValueFactory
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import firmware.update.FirmwareUpdateManager
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import ui.grid.GridState
import app.layout.TimelapseArrowMapper
import app.layout.TimelapseSettingsManager
import app.storage.localsource.IntervalLocalSource
import app.camera.model.PickerValues
import app.camera.model.TimelapseSetting
import app.camera.model.TimelapseSetting.SettingType
import photomode.PhotoModeFragment
import ui.ramping.BaseRampingModeViewModel
import app.camera.settings.CameraSettingsProvider
import table.EncodingTableManager
import app.trigger.IntervalTriggerDriver
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import app.unleashed.Unleashed
import app.settings2.ResourceKey
import app.settings2.SettingValue

class AutoRampingModeViewModel(
    resourcesManager: ResourceProvider,
    mainRepository: UnleashedManager,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: ParameterMapper,
    messageListManager: NotificationManager2,
    tableManager: EncodingTableManager,
    uiDataProvider: CameraSettingsProvider,
    errorCodeMapper: ErrorMapper,
    timelapseSettingsHelper: TimelapseSettingsManager,
    settingValueMapper: ValueFactory,
    callToActionManager: CallToActionUiMapper,
    appModeManager: AppModeManager,
    errorInjectionManager: ErrorInjectionManager,
    bottomSheetManager: BottomSheetManager,
    intervalLocalSource: IntervalLocalSource,
    crashlyticsManager: CrashlyticsManager,
    timelapseArrowHelper: TimelapseArrowMapper,
) : BaseRampingModeViewModel(
    resourcesManager = resourcesManager,
    mainRepository = mainRepository,
    firmwareUpdateManager = firmwareUpdateManager,
    cameraSettingMapper = cameraSettingMapper,
    messageListManager = messageListManager,
    tableManager = tableManager,
    uiDataProvider = uiDataProvider,
    errorCodeMapper = errorCodeMapper,
    timelapseSettingsHelper = timelapseSettingsHelper,
    settingValueMapper = settingValueMapper,
    callToActionManager = callToActionManager,
    appModeManager = appModeManager,
    errorInjectionManager = errorInjectionManager,
    bottomSheetManager = bottomSheetManager,
    intervalLocalSource = intervalLocalSource,
    crashlyticsManager = crashlyticsManager,
    timelapseArrowHelper = timelapseArrowHelper
) {
    // Fixed style that getCameraInfoProvider returns on every call.
    private val meterStyle = MeterStyle.TIMER

    override val screenTitle: String get() {
        return resourcesManager.getString(R.string.sio_title_autoramping)
    }

    // The first element is always 0. If settingsMap has no INTERVAL entry, the let yields null, so
    // null is passed instead of a one-element list.
    override fun createSettingsArguments(): Pair<Int, Bundle> {
        // Only the interval setting is handed over as a preloaded setting.
        return 0 to PhotoModeFragment.createArguments(
            resourcesManager.getString(R.string.sio_title_autoramping),
            6,
            settingsMap[SettingType.INTERVAL]?.let { arrayListOf(it) },
        )
    }


    // Both states wrap GridState.Empty, so they differ only by identity. Callers tell them apart
    // with is-checks, as selectSetting does.
    sealed class AutoRampingState(private val state: GridState) : ControlCenterStatus(state) {
        object ReadyState : AutoRampingState(GridState.Empty)
        object LockedState : AutoRampingState(GridState.Empty)

        override val gridState: GridState get() {
            return state
        }
    }

    // The status is switched before super.selectSetting, so the base logic already sees the new
    // status. It is assigned only when it is not already the target object. Any other type,
    // RAMPING_ORDER included, leaves the status untouched.
    override fun selectSetting(type: SettingType) {
        when(type) {
            SettingType.INTERVAL, SettingType.SHOTS -> {
                if (mutableControlCenterStatus.value !is AutoRampingState.LockedState) {
                    mutableControlCenterStatus.value = AutoRampingState.LockedState
                }
            }
            SettingType.ALGORITHM, SettingType.ADJUST -> {
                if (mutableControlCenterStatus.value !is AutoRampingState.ReadyState) {
                    mutableControlCenterStatus.value = AutoRampingState.ReadyState
                }
            }
            else -> {}
        }

        super.selectSetting(type)
    }

    override val cameraMode: ResourceKey.CameraControlKey get() {
        return ResourceKey.CameraControlKey.Intervalometer
    }

    override fun getCameraInfoProvider(): MeterStyle {
        return meterStyle
    }

    override fun getDefaultTriggerAreaConfig(): TriggerAreaConfig.ZoneConfig.Zone4 {
        return TriggerAreaConfig.ZoneConfig.Zone4
    }

    // A true result from the base ends the call at once, while null or false fall through. The
    // method returns false when no setting is open or the open one is not one of the three added
    // types; otherwise it forces a single picker, reapplies the settings and reports true.
    override fun refreshCurrentSetting(): Boolean? {
        if (super.refreshCurrentSetting() == true) {
            return true
        }

        val type = currentSetting?.type ?: return false
        if (type != SettingType.ALGORITHM && type != SettingType.ADJUST && type != SettingType.RAMPING_ORDER) return false

        mutablePickerType.value = PickerType.single
        applyCurrentSettings()

        return true
    }

    override fun onPickerValueChanged(
        valueCode: Int,
        pickerContainerType: ResourceKey,
        userValue: String
    ): Int? {
        // With no current setting the type is null and the value passes through unchanged.
        val type = currentSetting?.type
        var normalizedUserValue = userValue

        // Strip the "*" marker of the default value for ADJUST, ALGORITHM, and RAMPING_ORDER
        if (type == SettingType.ADJUST ||
            type == SettingType.ALGORITHM ||
            type == SettingType.RAMPING_ORDER
        ) {
            // Reverses the marking done by appendWildcard. For example, "X*" becomes "X", while
            // "X" stays as it is. Only one trailing "*" is removed.
            normalizedUserValue = normalizedUserValue.removeSuffix("*")
        }

        return super.onPickerValueChanged(valueCode, pickerContainerType, normalizedUserValue)
    }

    override fun createMainHost(): IntervalTriggerDriver {
        return IntervalTriggerDriver(mainDevice)
    }

    // Each added setting starts with a single picker whose list and current value are both the
    // default text from settingValueMapper. Its status is available, unselected, writable and
    // error-free. The real values replace these once updateShutterSettings receives a container
    // for the setting's key.
    override fun MutableMap<SettingType, TimelapseSetting>.applyModeOverrides() {
        val defaultValue = settingValueMapper.createDefaultText()

        // The pickers are built per key, so each setting gets its own list carrying its own key.
        // updateShutterSettings later relies on that key to find the setting.
        val createPickers: (ResourceKey.CameraSettingKey) -> List<PickerValues> = { key ->
            listOf(
                PickerValues(
                    1,
                    key,
                    listOf(defaultValue),
                    defaultValue,
                    true,
                    false,
                    true
                )
            )
        }

        val algorithm = TimelapseSetting(
            resourcesManager.getString(R.string.sio_algorithm),
            createPickers(ResourceKey.CameraSettingKey.AutoRampMode),
            PickerType.single,
            SettingType.ALGORITHM,
            TimelapseSetting.SettingStatus(
                isSelected = false,
                isAvailable = true,
                isReadOnly = false,
                isError = false
            ),
            key = ResourceKey.CameraSettingKey.AutoRampMode
        )

        val adjust = TimelapseSetting(
            resourcesManager.getString(R.string.sio_adjust),
            createPickers(ResourceKey.CameraSettingKey.AutorampExposureCompensation),
            PickerType.single,
            SettingType.ADJUST,
            TimelapseSetting.SettingStatus(
                isSelected = false,
                isAvailable = true,
                isReadOnly = false,
                isError = false
            ),
            key = ResourceKey.CameraSettingKey.AutorampExposureCompensation
        )

        val order = TimelapseSetting(
            resourcesManager.getString(R.string.sio_ramping_order),
            createPickers(ResourceKey.CameraSettingKey.RampingOrder),
            PickerType.single,
            SettingType.RAMPING_ORDER,
            TimelapseSetting.SettingStatus(
                isSelected = false,
                isAvailable = true,
                isReadOnly = false,
                isError = false
            ),
            key = ResourceKey.CameraSettingKey.RampingOrder
        )

        // Any entries already stored under these three types are overwritten.
        this[SettingType.ALGORITHM] = algorithm
        this[SettingType.ADJUST] = adjust
        this[SettingType.RAMPING_ORDER] = order

    }

    override fun onDetach() {
        super.onDetach()

        // Rebuilt only after the base detach has run.
        mutableSettingsInfo.value = uiDataProvider.buildSettingItems()
    }

    // The base update always runs first. This override then acts only on the three auto-ramp keys
    // and returns early for every other container.
    override fun updateShutterSettings(
        unleashed: Unleashed,
        cameraContainer: CameraSettingContainer
    ) {
        super.updateShutterSettings(unleashed, cameraContainer)

        if (
            cameraContainer.type != ResourceKey.CameraSettingKey.AutoRampMode &&
            cameraContainer.type != ResourceKey.CameraSettingKey.AutorampExposureCompensation &&
            cameraContainer.type != ResourceKey.CameraSettingKey.RampingOrder
        ) {
            return
        }

        // Finds the setting that owns a picker with this container's key and takes the first match
        // in map order. The caller expects such a setting to exist, as applyModeOverrides ensures;
        // the later non-null assertions depend on it.
        val valid = settingsMap.filter { entry -> entry.value.pickerValues.any { it.type == cameraContainer.type } }

        val settingKey = valid.keys.firstOrNull()

        val setting = settingsMap[settingKey]!!
        // Only the matching picker is replaced. Any other pickers in the same setting keep their
        // position and content.
        val pickerIndex = setting.pickerValues.indexOfFirst { it.type == cameraContainer.type }
        val slices = setting.pickerValues.toMutableList()
        val picker = slices[pickerIndex]
        // For example, if the allowed codes are 1, 2 and 3 and the default is 2, the new list
        // marks only the item with code 2. The current value gets the marker only when it is that
        // default.
        slices[pickerIndex] = picker.copy(
            values = buildUpdatedItems(cameraContainer),
            currentUserValue = buildCurrentItem(cameraContainer)
        )

        // A copy of the map is edited so the old map is not mutated. The entry's status is
        // recomputed by timelapseSettingsHelper from the same container.
        val updatedSettings = settingsMap.toMutableMap().apply {
            val current = this[settingKey]!!
            this[settingKey!!] = current.copy(
                pickerValues = slices,
                status = timelapseSettingsHelper.updateStatus(current.status, cameraContainer)
            )
        }

        setSelectedSettings(updatedSettings)

        // settingsMap is read again after setSelectedSettings, so the published value is whatever
        // that call left in it.
        mutableSettingsMap.value = settingsMap

        // Refreshes the picker only when the updated setting is the one currently open; otherwise
        // the new values wait until it is selected.
        if (settingKey == currentSetting?.type) {
            refreshCurrentSetting()
        }
    }

    // Items are matched to the default by valueCode rather than by label. If no allowed item has
    // the default code, the list is returned with no marker.
    private fun buildUpdatedItems(cameraContainer: CameraSettingContainer): List<SettingValue> {
        val defaultCode = cameraContainer.defaultValue.valueCode
        return cameraContainer.allowedValues.map { item ->
            if (item.valueCode == defaultCode) {
                appendWildcard(item)
            } else {
                item
            }
        }
    }

    // The current value is matched by valueCode, so the marker follows the code even if the labels
    // differ.
    private fun buildCurrentItem(cameraContainer: CameraSettingContainer): SettingValue {
        return if (cameraContainer.defaultValue.valueCode == cameraContainer.currentValue.valueCode) {
           appendWildcard(cameraContainer.currentValue)
        } else {
            cameraContainer.currentValue
        }
    }

    // Marks the camera's default value with a trailing "*".
    private fun appendWildcard(item: SettingValue): SettingValue {
        // When item.picker is present, the marker goes onto its user text; otherwise it goes onto
        // item.value. For example, a user text "X" becomes "X*", and the other field is left as it
        // was.
        val isFromPicker = item.picker != null
        val value = item.picker?.copy(user = item.picker.user + "*")
            ?: item.value.copy(user = item.value.user + "*")

        return if (isFromPicker) {
            item.copy(picker = value)
        } else {
            item.copy(value = value)
        }
    }
}
