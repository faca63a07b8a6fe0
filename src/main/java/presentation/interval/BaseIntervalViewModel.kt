package presentation.interval

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.camera.model.SelectableGridItem
import app.camera.model.TimelapseSetting
import app.camera.model.TimelapseSetting.SettingType
import app.camera.settings.CameraSettingsProvider
import app.camera3.AllowedValuesContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraStatusPhotosRemainingContainer
import app.camera3.IntervalometerSettingsContainer
import app.camera3.IntervalometerStatusContainer
import app.camera3.ProtocolContainer
import app.settings2.ResourceKey
import app.camerainfo.BaseCameraInfoViewModel
import app.crashlytics.CrashlyticsManager
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.device.decode.ValueFactory
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import app.layout.TimelapseArrowMapper
import app.layout.TimelapseSettingsManager
import app.storage.localsource.IntervalLocalSource
import androidx.lifecycle.viewModelScope
import entity.IntervalEntity
import kotlinx.coroutines.launch
import app.trigger.BaseTriggerDriver
import app.trigger.IntervalTriggerDriver
import app.ui.compose.TimerUiState
import app.unleashed.Unleashed
import app.unleashed.getContainer
import firmware.update.FirmwareUpdateManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import picker.CameraSettingsViewModel
import table.EncodingTableManager

/**
 * View model of the interval screens (timelapse, auto-ramping, bracketing). Besides the camera
 * settings grid it keeps the mode settings shown in the control centre (interval, duration, shots,
 * ...), the one selected among them, and the centre timer.
 */
abstract class BaseIntervalViewModel(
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
    bottomSheetManager: BottomSheetManager,
    errorInjectionManager: ErrorInjectionManager,
    protected val intervalLocalSource: IntervalLocalSource,
    protected val crashlyticsManager: CrashlyticsManager,
    protected val timelapseArrowHelper: TimelapseArrowMapper
) : CameraSettingsViewModel(
    resourcesManager,
    mainRepository,
    uiDataProvider,
    firmwareUpdateManager,
    cameraSettingMapper,
    messageListManager,
    tableManager,
    callToActionManager,
    appModeManager,
    bottomSheetManager,
    errorCodeMapper,
    timelapseSettingsHelper,
    settingValueMapper,
    errorInjectionManager,
) {

    protected val resourcesManager: ResourceProvider
        get() = resources

    protected val resourceProvider: ResourceProvider
        get() = resources

    // Mode settings (control centre rows), keyed by type
    private val modeSettings = MutableLiveData<Map<SettingType, TimelapseSetting>>()

    protected val mutableSettingsMap: MutableLiveData<Map<SettingType, TimelapseSetting>>
        get() = modeSettings

    protected val modeSettingsState: MutableLiveData<Map<SettingType, TimelapseSetting>>
        get() = modeSettings

    val modeSettingsLiveData: LiveData<Map<SettingType, TimelapseSetting>>
        get() = getTimelapseSettingsLiveData()

    protected val visibleSettings: Map<SettingType, TimelapseSetting>
        get() = settingsMap

    protected val settingsListState: MutableLiveData<List<SelectableGridItem>>
        get() = mutableSettingsInfo

    protected val pickerHeaderTextState: MutableLiveData<String>
        get() = mutableHeaderText

    protected val pickerValuesState
        get() = mutablePickerItems

    protected val mutablePickerType
        get() = mutablePickerTypeState

    protected val _viewState: MutableLiveData<ViewStateModel>
        get() = getViewStateMutable()

    /** The mode setting whose picker is open, if any. */
    protected val currentSetting: TimelapseSetting?
        get() = settingsMap.values.firstOrNull { it.status.isSelected }

    protected val triggerDriver: BaseTriggerDriver?
        get() = mainHost

    // Centre timer
    private val timerState = MutableStateFlow<TimerUiState>(TimerUiState.Idle)
    val progressIndicator: StateFlow<TimerUiState> get() = timerState

    private val estimatedTimeText = MutableStateFlow("")
    val estimatedTime: StateFlow<String> get() = estimatedTimeText

    private val remainingShotsText = MutableStateFlow("")
    val remainingShots: StateFlow<String> get() = remainingShotsText

    private val remainingTimeText = MutableStateFlow("")
    val remainingTime: StateFlow<String> get() = remainingTimeText

    override val settingsInfo: LiveData<List<SelectableGridItem>> by lazy { getSettingsItemList() }

    open fun getSettingsItemList(): LiveData<List<SelectableGridItem>> = mutableSettingsInfo

    open fun getTimelapseSettingsLiveData(): LiveData<Map<SettingType, TimelapseSetting>> = modeSettings

    fun getTimelapseSettings(): Map<SettingType, TimelapseSetting> = settingsMap

    fun getConnectedDevice(): Unleashed = mainDevice

    protected fun getCurrentViewStateItem(): TimelapseSetting? = currentSetting

    override fun createMainHost(): BaseTriggerDriver {
        // The interval driver reports the running timer to the centre timer.
        return IntervalTriggerDriver(mainDevice).also { driver ->
            driver.setCallback(object : IntervalTriggerDriver.IntervalStateListener {
                override fun onStateUpdate(state: TimerUiState) {
                    timerState.value = state
                }
            })
        }
    }

    /** Type of the remaining-count container shown in the status line. */
    open val deviceModelForJpgPreview: ResourceKey
        get() = CameraStatusPhotosRemainingContainer.photosRemainingType

    override val settingsProvider: ResourceKey
        get() = deviceModelForJpgPreview

    /**
     * Container shown before the camera reports its own count; its label reads as unknown.
     */
    protected open fun createPhotosRemainingContainer(): CameraStatusPhotosRemainingContainer {
        return CameraStatusPhotosRemainingContainer(CameraStatusPhotosRemainingContainer.UNKNOWN_COUNT)
    }

    /**
     * Containers whose in-app errors were applied go the same way as reported ones: settings to
     * the shutter update, interval values to the interval update.
     */
    override fun applyContainerErrors(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        if (!isDeviceSupported(unleashed)) return
        when (cameraContainer) {
            is CameraSettingContainer -> updateShutterSettings(unleashed, cameraContainer)
            is AllowedValuesContainer -> updateIntervalSettings(unleashed, cameraContainer)
            is IntervalometerStatusContainer -> {
                remainingShotsText.value = cameraContainer.shotsRemaining.toString()
                saveRunningInterval(unleashed, cameraContainer)
            }
            else -> Unit
        }
    }

    /** The running interval is kept, so the centre timer resumes where it was on reopening. */
    private fun saveRunningInterval(unleashed: Unleashed, status: IntervalometerStatusContainer) {
        val settings = unleashed.getContainer<IntervalometerSettingsContainer>(ResourceKey.RampStatusKey.Settings) ?: return
        viewModelScope.launch {
            intervalLocalSource.insertInterval(IntervalEntity(unleashed.getAddress(), settings.intervalMs, status.shotsRemaining,
                settings.numberOfShots, status.firstShotDay, status.firstShotTime))
        }
    }

    /**
     * A mode setting's picker changed: the value is kept and the interval settings (shots,
     * interval, hold) are sent to the unit. Camera settings go the base's way.
     */
    override fun onPickerValueChanged(pickerNumber: Int, pickerContainerType: ResourceKey, userValue: String): Int? {
        val setting = currentSetting
        if (setting == null || pickerContainerType != ResourceKey.RampStatusKey.Settings) {
            return super.onPickerValueChanged(pickerNumber, pickerContainerType, userValue)
        }
        val pickers = setting.pickerValues.toMutableList()
        val index = pickers.indexOfFirst { it.pickerNumber == pickerNumber }
        val value = pickers.getOrNull(index)?.values?.firstOrNull { getValueDisplayName(it).equals(userValue, ignoreCase = true) }
            ?: return null
        pickers[index] = pickers[index].copy(currentUserValue = value)
        val updated = setting.copy(pickerValues = pickers)
        setSelectedSettings(settingsMap + (setting.type to updated))
        timelapseSettingsHelper.persistSetting(updated)
        sendIntervalSettings()
        onTableUpdated(setting.type)
        return value.valueCode
    }

    private fun sendIntervalSettings() {
        val interval = settingsMap[SettingType.INTERVAL]?.let { timelapseSettingsHelper.toDurationSeconds(it) } ?: return
        // Infinite shots are sent as 0.
        val shots = settingsMap[SettingType.SHOTS]?.let { timelapseSettingsHelper.toShotCount(it) } ?: 0L
        val hold = mainDevice.getContainer<IntervalometerSettingsContainer>(ResourceKey.RampStatusKey.Settings)?.holdTimeMs ?: 0L
        val bytes = listOf(shots, interval * 1000, hold).flatMap { v -> (3 downTo 0).map { ((v shr (8 * it)) and 0xFF).toInt() } }
        mainDevice.sendContainerData(ResourceKey.RampStatusKey.Settings, bytes)
    }

    override fun isDeviceSupported(unleashed: Unleashed): Boolean {
        return mainDevice.getAddress().equals(unleashed.getAddress(), ignoreCase = true)
    }

    /**
     * The settings handed over by the arguments get this mode's own settings added and their
     * option lists filled, then [init] runs.
     */
    override fun updateSettingsInfo(header: String?, configuration: Int?, timelapseSettings: List<TimelapseSetting>?) {
        super.updateSettingsInfo(header, configuration, timelapseSettings)
        val settings = settingsMap.toMutableMap()
        // Interval, duration and shots rows; their kept values are loaded by withOptions below.
        listOf(uiDataProvider.intervalPicker, uiDataProvider.timePicker, uiDataProvider.shotsPicker)
            .forEach { settings.putIfAbsent(it.type, it) }
        settings.applyModeOverrides()
        setSelectedSettings(settings.mapValues { (_, setting) ->
            val container = setting.connectedContainerType?.let { mainDevice.getContainer(it) } as? CameraSettingContainer
            timelapseSettingsHelper.withOptions(setting, container)
        })
        modeSettings.value = settingsMap
        init()
    }

    open fun init() {
        refreshTimerTexts()
        // A kept running interval puts the centre timer where the run is.
        viewModelScope.launch {
            val kept = intervalLocalSource.getIntervalForUnleashed(mainDevice.getAddress())
            if (kept != null && isIntervalometerActive()) (triggerDriver as? IntervalTriggerDriver)?.applyInterval(kept)
        }
        // The status line shows an unknown count until the camera reports one.
        onContainerAdded(mainDevice, createPhotosRemainingContainer())
    }

    /** Adds or replaces the settings of this mode. */
    protected open fun MutableMap<SettingType, TimelapseSetting>.applyModeOverrides() {
    }

    /** Marks only [type] as the selected mode setting; null clears the selection. */
    protected fun highlightSetting(type: SettingType?) {
        setSelectedSettings(settingsMap.mapValues { (settingType, setting) ->
            setting.copy(status = setting.status.copy(isSelected = settingType == type))
        })
        modeSettings.value = settingsMap
    }

    /**
     * Opens the picker of a mode setting. The grid selection is cleared, so one picker source is
     * active at a time.
     */
    open fun selectSetting(type: SettingType) {
        val setting = settingsMap[type] ?: return
        if (setting.forceDisabled || !setting.status.isAvailable) return
        mutableSettingsInfo.value = mutableSettingsInfo.value?.map { it.copy(isSelected = false) }
        highlightSetting(type)
        refreshCurrentSetting()
    }

    /**
     * Shows the picker of the selected mode setting. Null when no mode setting is selected, true
     * when the picker was set up here, false when a subclass has to handle the type.
     */
    open fun refreshCurrentSetting(): Boolean? {
        val setting = currentSetting ?: return null
        return when (setting.type) {
            SettingType.INTERVAL, SettingType.TIME, SettingType.SHOTS, SettingType.PLAYBACK,
            SettingType.FRAMERATE, SettingType.UPPER_ARROW, SettingType.BOTTOM_ARROW -> {
                mutablePickerType.value = setting.pickerType
                mutableHeaderText.value = setting.pickerHeaderText ?: ""
                mutablePickerItems.value = setting.pickerValues
                _viewState.value = ViewStateModel.PickerState
                true
            }
            else -> false
        }
    }

    /** A mode setting's values changed: the rows are redrawn and its open picker refreshed. */
    open fun onTableUpdated(type: SettingType) {
        modeSettings.value = settingsMap
        refreshTimerTexts()
        if (currentSetting?.type == type) {
            refreshCurrentSetting()
        }
    }

    protected fun showError(id: String?, message: String?) {
        showSingleError(id, message)
    }

    // Estimated duration and shot count of the configured run, as the rows show them
    private fun refreshTimerTexts() {
        val formatted = timelapseSettingsHelper.formatSettingValues(settingsMap)
        estimatedTimeText.value = formatted[SettingType.TIME] ?: ""
        remainingShotsText.value = formatted[SettingType.SHOTS] ?: ""
        remainingTimeText.value = formatted[SettingType.PLAYBACK] ?: ""
    }
}
