/*
 * Holds the state behind a settings-info grid: one LiveData list of grid items, the timelapse
 * settings keyed by type, a trigger-area configuration and a title, plus a message indicator fed
 * by the main device's messages. Device callbacks (onContainerAdded, onStateChanged) first run
 * both supertype handlers and then rewrite the item list. Container updates restyle the matching
 * cells and report their state through the notifier, interval or bracketing changes recompute
 * which items the app disables, and a disconnect marks typed items unavailable. The fragment calls
 * updateSettingsInfo with its arguments, and requestSettingsInfo turns createSettingsArguments
 * into a one-shot navigation event.
 */
package settingsinfo

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.camera.model.SelectableGridItem
import app.camera.model.TimelapseSetting
import app.camera.model.TimelapseSetting.SettingType
import app.camera.settings.CameraSettingsProvider
import app.camera3.AllowedValuesContainer
import app.camera3.CameraBracketingContainer
import app.camera3.CameraIntervalContainer
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.camerainfo.BaseCameraInfoViewModel
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import app.layout.AppModeInterface
import app.layout.SettingsItemMapper
import app.settings2.MessageSeverity
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import bluetooth.ConnectionState
import firmware.update.FirmwareUpdateManager
import kotlinx.coroutines.launch
import table.EncodingTableManager

abstract class BaseSettingsInfoViewModel(
    private val resourcesManager: ResourceProvider,
    mainRepository: UnleashedManager,
    protected val uiDataProvider: CameraSettingsProvider,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: ParameterMapper,
    messageListManager: NotificationManager2,
    protected val tableManager: EncodingTableManager,
    private val callToActionManager: CallToActionUiMapper,
    private val appModeManager: AppModeManager,
    private val bottomSheetManager: BottomSheetManager,
    errorCodeMapper: ErrorMapper,
    errorInjectionManager: ErrorInjectionManager
    ) : BaseCameraInfoViewModel(
    mainRepository,
    firmwareUpdateManager,
    cameraSettingMapper,
    messageListManager,
    errorCodeMapper,
    errorInjectionManager
), AppModeInterface {

    /**
     * This is the single backing list: settingsInfo exposes it read-only and mutableSettingsInfo
     * exposes it to subclasses. Every rewrite below replaces the whole list, so observers get one
     * new value per change. It starts from the provider's restricted items.
     */
    private val settingsInfoList: MutableLiveData<List<SelectableGridItem>> = MutableLiveData(
        uiDataProvider.buildRestrictedItems()
    )
    open val settingsInfo: LiveData<List<SelectableGridItem>>
        get() = settingsInfoList

    protected val mutableSettingsInfo: MutableLiveData<List<SelectableGridItem>>
        get() = settingsInfoList

    /**
     * The fragment observes these events and passes both halves of each pair to launchFragment.
     */
    val navigationEvents = SingleEventLiveData<Pair<Int, Bundle>>()

    private var selectedSettings: Map<SettingType, TimelapseSetting> = emptyMap()

    protected val settingsMap: Map<SettingType, TimelapseSetting>
        get() = selectedSettings

    private val visibilityFlags: LinkedHashMap<String, Boolean> = linkedMapOf()

    /**
     * Backs controlInProgress, while visibilityFlags backs dismissedSheets; both keep insertion
     * order.
     */
    private val enabledFlags: LinkedHashMap<String, Boolean> = linkedMapOf()

    /** The header's message indicator, flagged while the main device has an error message. */
    val messageIndicator: MessageIndicator? = MessageIndicator()

    init {
        // Flags the message indicator when the main device has an error message
        viewModelScope.launch {
            messageListManager.itemsFlow.collect { deviceMessagesList ->
                val deviceMessages = deviceMessagesList.firstOrNull { it.unleashed == mainDevice }
                // Only the entry for mainDevice is read. When the list has no such entry, the
                // indicator keeps its previous state instead of being cleared.
                if (deviceMessages != null) {
                    val hasError = deviceMessages.messageList.any { it.kind == MessageSeverity.Error }
                    messageIndicator?.updateErrorState(hasError = hasError)
                }
            }
        }
    }

    override val resources: ResourceProvider
        get() = resourcesManager

    override val controlInProgress: MutableMap<String, Boolean>
        get() = enabledFlags

    override val dismissedSheets: MutableMap<String, Boolean>
        get() = visibilityFlags

    override val controlManager: AppModeManager
        get() = appModeManager

    override val usbSupportChecker: CallToActionUiMapper
        get() = callToActionManager

    override val navigator: BottomSheetManager
        get() = bottomSheetManager

    override val unleashedNotifier: NotificationManager2
        get() = getUnleashedNotifier()

    /**
     * Transient means a line preset or zone 3 or zone 4 configuration; in that state an active
     * intervalometer alone does not disable items.
     */
    fun isInTransientState(): Boolean {
        return getTriggerAreaConfig() is TriggerAreaConfig.LinePresetConfig ||
                getTriggerAreaConfig() == TriggerAreaConfig.ZoneConfig.Zone4 ||
                getTriggerAreaConfig() == TriggerAreaConfig.ZoneConfig.Zone3
    }

    /**
     * A missing bracketing container counts as not running.
     */
    fun isBracketingEnabled(): Boolean {
        val bracketingContainer =
            mainDevice.getContainer(ResourceKey.CameraControlKey.Bracketing)?.let {
                it as CameraBracketingContainer
            } ?: return false
        return bracketingContainer.isRunning
    }

    fun isIntervalometerActive(): Boolean {
        val intervalContainer =
            mainDevice.getContainer(ResourceKey.CameraControlKey.Intervalometer)?.let {
                it as CameraIntervalContainer
            } ?: return false
        // Active needs a nonzero mode and a container that is not paused; a missing container
        // counts as inactive.
        return intervalContainer.mode != 0 && !intervalContainer.isPaused()
    }

    protected fun setSelectedSettings(settings: Map<SettingType, TimelapseSetting>) {
        selectedSettings = settings
    }

    open fun requestSettingsInfo() {
        // Nothing is posted when the subclass returns null.
        createSettingsArguments()?.let { navigationEvents.setValue(it) }
    }

    open fun updateSettingsInfo(header: String?, configuration: Int?, timelapseSettings: List<TimelapseSetting>?) {
        // When fromIndex gives null, the subclass default applies; a null header falls back to
        // screenTitle.
        triggerAreaConfigMutable.value = app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig.fromIndex(configuration) ?: getDefaultTriggerAreaConfig()
        titleMutable.value = header ?: screenTitle
        // associateBy keeps the last setting given for a duplicated type; a null list clears the
        // map.
        selectedSettings = timelapseSettings?.associateBy { it.type } ?: emptyMap()
    }

    protected open fun updateGridSettings(gridIndexes: List<Int>, cameraContainer: CameraSettingContainer) {
        mutableSettingsInfo.value = mutableSettingsInfo.value?.map { item ->
            val selected = gridIndexes.contains(item.gridIndex)
            if (selected) {
                val normalized = SettingsItemMapper.withCameraContainer(item, cameraContainer)
                // Because && binds tighter than ||, this reads (!transient && intervalometer) ||
                // bracketing. Running bracketing disables the cell even in a zone 3 configuration.
                // An active intervalometer alone disables it only outside the transient
                // configurations.
                normalized.copy(isDisabledByApp = !isInTransientState() && isIntervalometerActive() || isBracketingEnabled())
            } else item
        }
        // Each index is reported on its own, so a type shown in two cells gives two
        // showContainerState calls. Index 11 is reported as GpsMode instead of the container's own
        // type.
        for (index in gridIndexes) {
            val settingType = when (index) {
                11 -> ResourceKey.CameraSettingKey.GpsMode
                else -> cameraContainer.type
            }
            unleashedNotifier.showContainerState(
                mainDevice,
                settingType,
                cameraContainer.isWritable,
                cameraContainer.isReadable,
                cameraContainer.permissions
            )
        }
    }

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        // Both supertypes handle this callback, so each implementation is called explicitly, the
        // camera-info base first.
        super<BaseCameraInfoViewModel>.onStateChanged(unleashed, connectionState)
        super<AppModeInterface>.onConnectionStateChanged(unleashed, connectionState)

        // Any state other than CONNECTED clears availability and selection on items that list
        // setting types; untyped items stay as they are.
        if (connectionState != ConnectionState.CONNECTED) {
            mutableSettingsInfo.value = mutableSettingsInfo.value!!.map { item ->
                if (item.types != null) item.copy(isAvailable = false, isSelected = false) else item
            }
        }
    }

    open fun updateIntervalSettings(unleashed: Unleashed, cameraContainer: AllowedValuesContainer) {
        when (cameraContainer.type) {
            ResourceKey.CameraControlKey.Intervalometer, ResourceKey.CameraControlKey.Bracketing -> {
                mutableSettingsInfo.value = mutableSettingsInfo.value?.map {
                    // Same disable rule as updateGridSettings, but applied to every item, not only
                    // the cells that show the container.
                    it.copy(isDisabledByApp = !isInTransientState() && isIntervalometerActive() || isBracketingEnabled())
                }
            }
            else -> Unit
        }
    }

    open fun updateShutterSettings(unleashed: Unleashed, cameraContainer: CameraSettingContainer) {
        when (cameraContainer.type) {
            ResourceKey.CameraSettingKey.LongExposureTime, ResourceKey.CameraSettingKey.ShutterSpeed -> {
                val shutterContainer = unleashed.getContainer(ResourceKey.CameraSettingKey.ShutterSpeed) as? CameraSettingContainer
                val longExpContainer = unleashed.getContainer(ResourceKey.CameraSettingKey.LongExposureTime) as? CameraSettingContainer
                // Example: the shutter container has a bulb meta value and the long-exposure
                // container has no switching value. Then bulbEnabled is true and a ShutterSpeed
                // cell is retyped to LongExposureTime. When bulb is off, a LongExposureTime cell
                // goes back to ShutterSpeed.
                val bulbEnabled = tableManager.hasMetaValue(shutterContainer, "bulb") &&
                        !tableManager.hasMetaValue(longExpContainer, "switching value")
                // True when the item types, taken together across all cells, include both keys;
                // the retyping below is then skipped. An unset list gives false.
                val bothEnabled = mutableSettingsInfo.value?.map { it.types ?: emptyList() }
                    ?.flatten()?.containsAll(listOf(ResourceKey.CameraSettingKey.LongExposureTime, ResourceKey.CameraSettingKey.ShutterSpeed)) ?: false
                // Without separate grid cells, one cell switches between shutter speed and long exposure time
                mutableSettingsInfo.value = mutableSettingsInfo.value?.map { item ->
                    when {
                        (item.types?.contains(ResourceKey.CameraSettingKey.ShutterSpeed) == true && bulbEnabled && !bothEnabled) ->
                            item.copy(types = listOf(ResourceKey.CameraSettingKey.LongExposureTime))

                        (item.types?.contains(ResourceKey.CameraSettingKey.LongExposureTime) == true && !bulbEnabled && !bothEnabled) ->
                            item.copy(types = listOf(ResourceKey.CameraSettingKey.ShutterSpeed))
                        else -> item
                    }
                }
            }
            else -> Unit
        }
        // This runs for every container type, not only shutter ones, and it uses the types as they
        // stand after any retyping above.
        val gridIndexes = getGridIndexesFor(cameraContainer.type)
        // The -1 sentinel means no cell shows this type, so nothing is restyled or reported.
        if (gridIndexes.contains(-1)) return
        updateGridSettings(gridIndexes, cameraContainer)
    }

    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        super<BaseCameraInfoViewModel>.onContainerAdded(unleashed, cameraContainer)
        super<AppModeInterface>.onCameraContainerChanged(unleashed, cameraContainer)
        // Unsupported devices still pass through both supertype handlers but never change the
        // grid.
        if (!isDeviceSupported(unleashed)) return
        when (cameraContainer) {
            is CameraSettingContainer -> updateShutterSettings(unleashed, cameraContainer)
            is AllowedValuesContainer -> updateIntervalSettings(unleashed, cameraContainer)
            // Other containers (a bracketing run's status, ...) go to the screen's own handling.
            else -> applyContainerErrors(unleashed, cameraContainer)
        }
    }

    // Returns listOf(-1) when no grid item shows the given container type
    protected open fun getGridIndexesFor(containerType: ResourceKey): List<Int> {
        // An unset list and a list with no match both give the sentinel. When several items carry
        // the type, all their indexes are returned in list order.
        val gridIndexes = mutableSettingsInfo.value
            ?.filter { it.types?.contains(containerType) == true }
            ?.map { it.gridIndex }
        return if (gridIndexes.isNullOrEmpty()) listOf(-1) else gridIndexes
    }

    protected fun findFirstSelected(): SelectableGridItem? {
        // Null when no item is selected or the list is unset.
        return mutableSettingsInfo.value?.firstOrNull { it.isSelected }
    }

    protected fun findFirstEnabledSetting(): TimelapseSetting? {
        // Order follows the map built in updateSettingsInfo or passed to setSelectedSettings; null
        // when no setting is available.
        return selectedSettings.values.firstOrNull { it.status.isAvailable }
    }

    /** Null when the screen has no settings page; requestSettingsInfo then posts nothing. */
    abstract fun createSettingsArguments(): Pair<Int, Bundle>?

}
