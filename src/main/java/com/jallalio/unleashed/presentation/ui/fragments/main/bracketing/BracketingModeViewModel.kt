/*
 * Runs the bracketing screen on top of the ramping-mode base view model. applyModeOverrides
 * registers six bracketing settings that hold only a placeholder value. updateShutterSettings and
 * applyContainerErrors then fill those settings from device containers as they report in, show or
 * clear errors for each container, and push direction, shot count and progress into state flows
 * for the UI. The Ready/Busy control center status is read from the bracketing type container. It
 * is recomputed at init once a trigger driver exists, after picker changes to the type, and on
 * type container updates. startCameraAction presses the bracketing trigger and turns read-only
 * failures into user errors.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.bracketing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper as CallToActionManager
import app.gallery.ErrorInjectionManager
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper as FileManager
import app.gallery.NotificationManager2 as MessageListManager
import app.layout.TimelapseSettingsManager as NameListProjectRepository
import com.jallalio.unleashed.R
import app.device.decode.ValueFactory as SettingValueMapper
import app.layout.TimelapseArrowMapper
import app.camera.settings.CameraSettingsProvider as UiDataProvider
import app.gallery.VibrationHelper
import app.camera.model.PickerValues
import app.camera.model.TimelapseSetting
import app.camera.model.TimelapseSetting.SettingType
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import app.camerainfo.BaseCameraInfoViewModel.ViewStateModel
import app.crashlytics.CrashlyticsManager
import app.devices.ResourceProvider as ResourcesManager
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import ui.grid.GridState
import app.logging.Logger
import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraControlKey
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.UserError
import app.storage.localsource.IntervalLocalSource
import app.trigger.BracketingTriggerDriver
import app.ui.compose.MeterStyle
import app.unleashed.Unleashed
import app.unleashed.VirtualCameraController
import app.camera3.BracketingStatusContainer
import app.camera3.CameraBracketingContainer
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import com.jallalio.unleashed.exceptions.ReadOnlyException
import firmware.update.FirmwareUpdateManager
import photomode.PhotoModeFragment
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import table.EncodingTableManager
import ui.ramping.BaseRampingModeViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class BracketingModeViewModel(
    resourcesManager: ResourcesManager,
    mainRepository: UnleashedManager,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: FileManager,
    messageListManager: MessageListManager,
    tableManager: EncodingTableManager,
    uiDataProvider: UiDataProvider,
    errorCodeMapper: ErrorMapper,
    timelapseSettingsHelper: NameListProjectRepository,
    settingValueMapper: SettingValueMapper,
    callToActionManager: CallToActionManager,
    appModeManager: AppModeManager,
    errorInjectionManager: ErrorInjectionManager,
    bottomSheetManager: BottomSheetManager,
    intervalLocalSource: IntervalLocalSource,
    crashlyticsManager: CrashlyticsManager,
    timelapseArrowHelper: TimelapseArrowMapper,
    private val vibrationManager: VibrationHelper,
) : BaseRampingModeViewModel(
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
    errorInjectionManager,
    bottomSheetManager,
    intervalLocalSource,
    crashlyticsManager,
    timelapseArrowHelper,
) {

    companion object {}

    /**
     * Control center statuses for this mode. Both objects pass GridState.Default and true for
     * enabled, so isEnabled returns true for either of them.
     */
    sealed class BracketingState(state: GridState, private val enabled: Boolean) :
        BaseRampingModeViewModel.ControlCenterStatus(state) {
        object Busy : BracketingState(GridState.Default, true)
        object Ready : BracketingState(GridState.Default, true)

        fun isEnabled(): Boolean = enabled
    }

    /**
     * Fixed choices for this mode: trigger zone 5, the Bracketing control key, the bracketing tab
     * title as screen title, and the classic meter style.
     */
    override fun getDefaultTriggerAreaConfig(): TriggerAreaConfig.ZoneConfig.Zone5
        = TriggerAreaConfig.ZoneConfig.Zone5
    override val cameraMode: CameraControlKey
        get() = CameraControlKey.Bracketing
    override val screenTitle: String
        get() = resourceProvider.getString(R.string.tab_bracketing)

    override fun getCameraInfoProvider(): MeterStyle = MeterStyle.CLASSIC

    /**
     * One-shot event that the UI observes to launch an Intent. openProductPage posts to it.
     */
    val openIntentEvent = SingleEventLiveData<Intent>()

    /**
     * Startup direction as the raw value code of the BracketingDirection container. It starts at 1
     * until updateShutterSettings receives a direction container.
     */
    private val directionFlow = MutableStateFlow(1)
    val directionFlow1: StateFlow<Int>
        get() = directionFlow

    /**
     * Holds null when the device supports bracketing. Otherwise it holds a localized message,
     * chosen by updateWarningText.
     */
    private val warningText = MutableStateFlow<String?>(null)
    val warningFlow: StateFlow<String?>
        get() = warningText

    /**
     * Set to 0 when the trigger is pressed. While a run is active, applyContainerErrors sets it to
     * the configured shot count minus the device's remaining shots.
     */
    private val remainingShots2 = MutableStateFlow(0)
    val remainingShotsFlow: StateFlow<Int>
        get() = remainingShots2

    /**
     * Configured shot count read from the BRACKETING_SHOTS picker each time a
     * CameraBracketingContainer update arrives, or 0 when that setting is missing.
     */
    private val shotCount = MutableStateFlow(0)
    val shotCountFlow: StateFlow<Int>
        get() = shotCount

    /**
     * Pairs 0 with the photo mode arguments built from the bracketing tab title.
     */
    override fun createSettingsArguments(): Pair<Int, Bundle> = 0 to
            PhotoModeFragment.createArguments(resourceProvider.getString(R.string.tab_bracketing), 11, null)

    /**
     * For the bracketing type and shot count settings, the mode state is recomputed before
     * selection when the current status is not a BracketingState, for example before any update
     * has posted one. Every type is then selected by the base class.
     */
    override fun selectSetting(type: SettingType) {
        if (type == SettingType.BRACKETING_TYPE || type == SettingType.BRACKETING_SHOTS) {
            val enabled = (mutableControlCenterStatus.value as? BracketingState)?.isEnabled() ?: false

            if (!enabled) {
                updateModeState()
            }

            super.selectSetting(type)
        } else {
            super.selectSetting(type)
        }
    }

    /**
     * The base class gets the first chance. If it returns anything other than true, the
     * bracketing-specific types are shown in a single-column picker and applied, and any other
     * type returns false.
     */
    override fun refreshCurrentSetting(): Boolean? {
        if (super.refreshCurrentSetting() == true) {
            return true
        } else {
            return when(currentSetting?.type) {
                SettingType.STEP_SIZE,
                SettingType.FOCUS_STEP_SIZE,
                SettingType.DIRECTION,
                SettingType.BRACKETING_SHOTS,
                SettingType.RAMPING_ORDER,
                SettingType.ADJUSTMENT_ORDER,
                SettingType.BRACKETING_TYPE -> {
                    mutablePickerType.value = PickerView.PickerType.single
                    applyCurrentSettings()
                    true
                }

                else -> {
                    false
                }
            }
        }
    }

    /**
     * A change to the bracketing type can change whether the mode is Ready or Busy, so the state
     * is recomputed after the base has handled the value. The base result is returned unchanged.
     */
    override fun onPickerValueChanged(settingType: Int, pickerContainerType: ResourceKey, userValue: String): Int? {
        val result = super.onPickerValueChanged(settingType, pickerContainerType, userValue)
        if(currentSetting?.type == SettingType.BRACKETING_TYPE) {
            updateModeState()
        }
        return result
    }

    /**
     * The feature check comes first, so a virtual controller that reports bracketing support also
     * gets no warning. Only unsupported devices are split into virtual and physical messages.
     */
    private fun updateWarningText() {
        warningText.value = if (mainDevice.hasFeature(Unleashed.Feature.BRACKETING)) {
            null
        } else if (mainDevice is VirtualCameraController) {
            resourceProvider.getString(R.string.bracketing_stop_virtual_not_supported)
        } else {
            resourceProvider.getString(R.string.bracketing_not_supported)
        }
    }

    /**
     * Settings start as "not available" items until container updates replace them.
     */
    override fun init() {
        super.init()
        updateWarningText()

        mutableSettingsInfo.value = uiDataProvider.buildNotAvailableItems()
        // Waits up to 5 seconds for the trigger driver before reading the bracketing type
        viewModelScope.launch {
            // The loop polls every 100 ms. If no trigger driver appears within 5000 ms the block
            // is abandoned, and updateModeState is not called from here.
            withTimeoutOrNull(5000L) {
                while (triggerDriver == null) {
                    delay(100L)
                }
                updateModeState()
            }
        }
    }

    /**
     * Ready only when the BracketingType container exists, is a CameraSettingContainer, and its
     * current value code equals 1. A missing container, a different container type or any other
     * code gives Busy. postValue is used, so this can run off the main thread, for example from
     * the init coroutine.
     */
    private fun updateModeState() {
        val bracketingTypeContainer = mainDevice.getContainer(CameraSettingKey.BracketingType)
        val writeableModes = bracketingTypeContainer?.let {
            it as? CameraSettingContainer
        }?.currentValue?.valueCode == 1

        mutableControlCenterStatus.postValue(
            if (writeableModes) {
                BracketingState.Ready
            } else {
                BracketingState.Busy
            }
        )
    }

    /**
     * startCameraAction presses the trigger only when triggerDriver is a BracketingTriggerDriver,
     * which this factory produces.
     */
    override fun createMainHost(): BracketingTriggerDriver = BracketingTriggerDriver(mainDevice, tableManager, vibrationManager)

    /**
     * Posts a view intent for the UI to start. The single-event wrapper makes sure it is handled
     * once.
     */
    fun openProductPage() {
        openIntentEvent.postValue(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/products/remote/")))
    }

    /**
     * Registers the six bracketing settings under their SettingType keys, replacing any entries
     * the base put there. Each has one picker column whose type is the device key that
     * updateShutterSettings later matches on. The shot order setting is stored as ADJUSTMENT_ORDER
     * but reads the RampingOrder key.
     */
    override fun MutableMap<SettingType, TimelapseSetting>.applyModeOverrides() { val settings = this
        // Single placeholder value shared by all six pickers. It is replaced by the container's
        // allowed values once that container reports.
        val range = listOf(settingValueMapper.createDefaultText())
        val stopSizeSetting = TimelapseSetting(
            title = resourceProvider.getString(R.string.title_stop_size),
            pickerValues = listOf(
                PickerValues(
                    1,
                    type = CameraSettingKey.BracketingStops,
                    values = range,
                    currentUserValue = range.first(),
                    true,
                    false,
                    true,
                )
            ),
            pickerType = PickerView.PickerType.single,
            type = SettingType.STEP_SIZE,
            status = TimelapseSetting.SettingStatus(false, true, false, false),
            key = CameraSettingKey.BracketingStops,
        )
        val focusStopSizeSetting = TimelapseSetting(
            title = resourceProvider.getString(R.string.title_stop_size_focus),
            pickerValues = listOf(
                PickerValues(
                    1,
                    type = CameraSettingKey.BracketingFocusSteps,
                    values = range,
                    currentUserValue = range.first(),
                    true,
                    false,
                    true,
                )
            ),
            pickerType = PickerView.PickerType.single,
            type = SettingType.FOCUS_STEP_SIZE,
            status = TimelapseSetting.SettingStatus(false, true, false, false),
            key = CameraSettingKey.BracketingFocusSteps,
        )
        val photoCountSetting = TimelapseSetting(
            title = resourceProvider.getString(R.string.title_bracketing_shot_count),
            pickerValues = listOf(
                PickerValues(
                    1,
                    type = CameraSettingKey.BracketingShots,
                    values = range,
                    currentUserValue = range.first(),
                    true,
                    false,
                    true,
                )
            ),
            pickerType = PickerView.PickerType.single,
            type = SettingType.BRACKETING_SHOTS,
            status = TimelapseSetting.SettingStatus(false, true, false, false),
            key = CameraSettingKey.BracketingShots,
        )
        val shotOrderSetting = TimelapseSetting(
            title = resourceProvider.getString(R.string.title_bracketing_shot_order),
            pickerValues = listOf(
                PickerValues(
                    1,
                    type = CameraSettingKey.RampingOrder,
                    values = range,
                    currentUserValue = range.first(),
                    true,
                    false,
                    true,
                )
            ),
            pickerType = PickerView.PickerType.single,
            type = SettingType.ADJUSTMENT_ORDER,
            status = TimelapseSetting.SettingStatus(false, true, false, false),
            key = CameraSettingKey.RampingOrder,
        )
        val startupDirectionSetting = TimelapseSetting(
            title = resourceProvider.getString(R.string.startup_direction),
            pickerValues = listOf(
                PickerValues(
                    1,
                    type = CameraSettingKey.BracketingDirection,
                    values = range,
                    currentUserValue = range.first(),
                    true,
                    false,
                    true,
                )
            ),
            pickerType = PickerView.PickerType.single,
            type = SettingType.DIRECTION,
            status = TimelapseSetting.SettingStatus(false, true, false, false),
            key = CameraSettingKey.BracketingDirection,
        )
        val bracketingTypeSetting = TimelapseSetting(
            title = resourceProvider.getString(R.string.title_bracketing_type),
            pickerValues = listOf(
                PickerValues(
                    1,
                    type = CameraSettingKey.BracketingType,
                    values = range,
                    currentUserValue = range.first(),
                    true,
                    false,
                    true,
                )
            ),
            pickerType = PickerView.PickerType.single,
            type = SettingType.BRACKETING_TYPE,
            status = TimelapseSetting.SettingStatus(false, true, false, false),
            key = CameraSettingKey.BracketingType,
        )

        // These keys must cover every container type handled in updateShutterSettings, which looks
        // settings up by picker type and fails on a missing match.
        settings[SettingType.BRACKETING_TYPE] = bracketingTypeSetting
        settings[SettingType.STEP_SIZE] = stopSizeSetting
        settings[SettingType.FOCUS_STEP_SIZE] = focusStopSizeSetting
        settings[SettingType.BRACKETING_SHOTS] = photoCountSetting
        settings[SettingType.ADJUSTMENT_ORDER] = shotOrderSetting
        settings[SettingType.DIRECTION] = startupDirectionSetting
    }

    /**
     * Does nothing when the device has no CameraBracketingContainer for the Bracketing key.
     */
    override fun startCameraAction() {
        val settingsContainer = mainDevice.getContainer(CameraControlKey.Bracketing) as? CameraBracketingContainer ?: return

        try {
            val hasError =  settingsMap.values.any { it.status.isError }
            // A new run starts only when no setting is in error, while a running bracketing can
            // always be stopped. With an error or no connection the view state returns to ActiveIdle.
            val triggerPressed = (!hasError || settingsContainer.isRunning) && ((triggerDriver as? BracketingTriggerDriver)?.pressTrigger() == true)

            // Clears any highlighted setting whether or not the trigger fired.
            highlightSetting(null)

            when {
                hasError || mainDevice.isConnected().not() -> {
                    _viewState.value = ViewStateModel.ActiveState.ActiveIdle
                }
            }

            // A new press resets progress. While a run is active, applyContainerErrors later fills
            // progress in from status updates.
            if (triggerPressed) {
                remainingShots2.value = 0
            }

        } catch (e: ReadOnlyException) {
            // In-app errors take priority over characteristic errors. An error code of 0 counts as
            // no error. Without a usable message, the view is set inactive instead of showing an
            // error.
            Logger.log(e.localizedMessage)
            var error: UserError? = settingsContainer.permissions.inAppError ?: settingsContainer.permissions.characteristicError

            if (error?.errorCode == 0) {
                error = null
            }

            val errorMessage = error?.userString

            if (error != null && errorMessage != null) {
                showError(settingsContainer.type.toString(), errorMessage)
            } else {
                setViewActive(false)
            }

            highlightSetting(null)
        }
    }

    /**
     * Only the six bracketing container types are handled here. Others get only the base handling.
     */
    override fun updateShutterSettings(unleashed: Unleashed, cameraContainer: CameraSettingContainer) {
        super.updateShutterSettings(unleashed, cameraContainer)

        if (cameraContainer.type == CameraSettingKey.BracketingType || cameraContainer.type == CameraSettingKey.BracketingDirection
            || cameraContainer.type == CameraSettingKey.BracketingStops || cameraContainer.type == CameraSettingKey.BracketingShots
            || cameraContainer.type == CameraSettingKey.RampingOrder || cameraContainer.type == CameraSettingKey.BracketingFocusSteps
            ) {
            // Finds the setting whose picker column is bound to this container's key. If no
            // setting matches, relevantKey is null and the !! on the next line throws a
            // NullPointerException, so applyModeOverrides must have registered it.
            val relevant = settingsMap.filterValues { item -> item.pickerValues.any { pickerValue -> pickerValue.type == cameraContainer.type } }
            val relevantKey = relevant.keys.firstOrNull()
            val settingItem: TimelapseSetting = settingsMap[relevantKey]!!

            val pickerValues = settingItem.pickerValues
            val startIndex = pickerValues.indexOfFirst { item ->
                item.type == cameraContainer.type
            }

            val newPickerValues = settingItem.pickerValues.toMutableList()

            // Swaps the placeholder list for the device's allowed values and current value,
            // keeping the other picker fields. For example, a stops container that allows three
            // values replaces the single default text with those three.
            newPickerValues[startIndex] = newPickerValues[startIndex].copy(values = cameraContainer.allowedValues, currentUserValue = cameraContainer.currentValue)

            val tempSettings = settingsMap.toMutableMap()
            val originalSettingItem = tempSettings[relevantKey]!!

            // The origin is cleared when the container is writable and readable. Otherwise an
            // error is shown when the container has an in-app error or a non-zero characteristic
            // error code.
            if (cameraContainer.isWritable && cameraContainer.isReadable) {
                unleashedNotifier.removeOrigin(unleashed, cameraContainer.type.toString())
            } else if (cameraContainer.permissions.inAppError != null || cameraContainer.permissions.characteristicError.errorCode != 0) {
                unleashedNotifier.showUserError(
                    unleashed,
                    cameraContainer.type.toString(),
                    cameraContainer.permissions.inAppError ?: cameraContainer.permissions.characteristicError
                )
            } else {
                unleashedNotifier.removeOrigin(unleashed, cameraContainer.type.toString())
            }

            // The status is recomputed by timelapseSettingsHelper from the old status and the
            // container's permissions, and written into a copy of the map rather than the live
            // one.
            tempSettings[relevantKey!!] = originalSettingItem.copy(pickerValues = newPickerValues, status = timelapseSettingsHelper.updateStatus(originalSettingItem.status, cameraContainer))

            setSelectedSettings(tempSettings)
            // Re-emits settingsMap to observers after setSelectedSettings.
            mutableSettingsMap.value = settingsMap

            // Re-applies the picker only when the user is currently looking at the updated
            // setting.
            if (relevantKey == currentSetting?.type) {
                refreshCurrentSetting()
            }

            if (cameraContainer.type == CameraSettingKey.BracketingDirection) {
                directionFlow.value = cameraContainer.currentValue.valueCode
            }
        }
    }

    /**
     * The base handles generic errors first. Then each container kind updates this screen's view
     * state and progress flows.
     */
    override fun applyContainerErrors(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        super.applyContainerErrors(unleashed, cameraContainer)
        when(cameraContainer) {
            is BracketingStatusContainer -> {
                _viewState.value = ViewStateModel.HiddenState
                highlightSetting(null)
                // Progress is shots taken so far. For example, with 5 configured shots and 2
                // remaining, 5 − 2 gives 3. When the shot setting is missing, 0 is used, which
                // gives a negative value.
                if ((unleashed.getContainer(CameraControlKey.Bracketing) as CameraBracketingContainer).isRunning) {
                    remainingShots2.value = (settingsMap[SettingType.BRACKETING_SHOTS]?.pickerValues?.get(0)?.currentUserValue?.valueCode ?: 0) - cameraContainer.remainingShots
                }
            }
            is CameraBracketingContainer -> {
                // A non-writeable bracketing control shows its in-app error, or else its
                // characteristic error. A writeable one clears any error for that key.
                if (cameraContainer.permissions.writeable.not()) {
                    unleashedNotifier.showUserError(
                        unleashed,
                        cameraContainer.type.toString(),
                        cameraContainer.permissions.inAppError ?: cameraContainer.permissions.characteristicError
                    )
                } else {
                    unleashedNotifier.removeOrigin(unleashed, cameraContainer.type.toString())
                }


                // While a run is active the trigger view is hidden and no setting stays
                // highlighted.
                if (cameraContainer.isRunning) {
                    _viewState.value = ViewStateModel.HiddenState
                    highlightSetting(null)
                }
                shotCount.value = settingsMap[SettingType.BRACKETING_SHOTS]?.pickerValues?.get(0)?.currentUserValue?.valueCode ?: 0
            }
            else -> {
                // Other containers only matter here when they carry the bracketing type, which
                // decides Ready or Busy.
                if (cameraContainer.type == CameraSettingKey.BracketingType) {
                    updateModeState()
                }
            }
        }
    }
}
