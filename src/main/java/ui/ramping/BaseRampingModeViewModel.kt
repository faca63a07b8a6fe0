/*
 * Adds a control center to the interval settings view model that switches the settings grid
 * between expanded and collapsed, starting expanded. The status is combined with the settings list
 * to show only items whose types fit the current grid state. That filtered list is cached, so a
 * collapsed-grid index can be mapped back to the full list before the base class handles the
 * selection. resetToDefaults collapses the grid, clears read-only flags and selects an item. In
 * the expanded state a selection also makes the settings-info request, which this class otherwise
 * suppresses.
 */
package ui.ramping

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.combine
import app.camera.model.SelectableGridItem
import app.camera.model.TimelapseSetting
import app.camera3.CameraStatusPhotosRemainingContainer
import app.camerainfo.BaseCameraInfoViewModel
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import presentation.interval.BaseIntervalViewModel
import ui.grid.GridState
import app.devices.ResourceProvider as ResourcesManager
import app.devices.UnleashedManager
import firmware.update.FirmwareUpdateManager
import app.device.decode.ParameterMapper as FileManager
import app.gallery.NotificationManager2
import table.EncodingTableManager
import app.camera.settings.CameraSettingsProvider as UiDataProvider
import app.device.decode.ErrorMapper
import app.layout.TimelapseSettingsManager as NameListProjectRepository
import app.device.decode.ValueFactory as SettingValueMapper
import app.gallery.CallToActionUiMapper
import app.gallery.AppModeManager
import app.gallery.ErrorInjectionManager
import app.gallery.BottomSheetManager
import app.storage.localsource.IntervalLocalSource
import app.crashlytics.CrashlyticsManager
import app.layout.TimelapseArrowMapper

abstract class BaseRampingModeViewModel(
    resourcesManager: ResourcesManager,
    mainRepository: UnleashedManager,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: FileManager,
    messageListManager: NotificationManager2,
    tableManager: EncodingTableManager,
    uiDataProvider: UiDataProvider,
    errorCodeMapper: ErrorMapper,
    timelapseSettingsHelper: NameListProjectRepository,
    settingValueMapper: SettingValueMapper,
    callToActionManager: CallToActionUiMapper,
    appModeManager: AppModeManager,
    errorInjectionManager: ErrorInjectionManager,
    bottomSheetManager: BottomSheetManager,
    intervalLocalSource: IntervalLocalSource,
    crashlyticsManager: CrashlyticsManager,
    timelapseArrowHelper: TimelapseArrowMapper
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

    private val errorStringKey = "error_interval_shorter_exposuretime_night_string"
    /**
     * Holds the last list emitted by getSettingsItemList. asLiveData runs the flow only while it
     * has active observers, so this stays empty until that LiveData is observed.
     */
    private var settingsItems: List<SelectableGridItem> = emptyList()

    /**
     * Copies the current item's picker header, with null turned into an empty string, and its
     * picker values into their states. Does nothing when there is no current item.
     */
    protected fun applyCurrentSettings() {
        val item = getCurrentViewStateItem() ?: return
        pickerHeaderTextState.value = item.pickerHeaderText ?: ""
        pickerValuesState.value = item.pickerValues
    }

    /**
     * In the collapsed grid, every item's selection is cleared before the base class handles the
     * table update.
     */
    override fun onTableUpdated(type: TimelapseSetting.SettingType) {
        if (controlCenterStatus.value is ControlCenterStatus.Collapsed) {
            settingsListState.value = settingsListState.value?.map {
                it.copy(isSelected = false)
            }
        }
        super.onTableUpdated(type)
    }

    override fun requestSettingsInfo() {
        // only triggered from onGridItemSelected while the grid is expanded
    }

    override val deviceModelForJpgPreview: ResourceKey
        get() = CameraStatusPhotosRemainingContainer.photosRemainingType

    /**
     * When collapsed, index points into the cached filtered list and is mapped by gridIndex to a
     * position in the full list. For example, filtered index 1 with gridIndex 7, found at full
     * position 5, selects 5. An empty cache, an out-of-range index or no match selects nothing.
     */
    override fun onGridItemSelected(index: Int) {
        val currentState = controlCenterStatus.value
        if (currentState?.gridState == GridState.Collapsed) {
            val clickedItem = settingsItems.getOrNull(index) ?: return
            val fullSettingsList = settingsListState.value ?: return
            val indexInWholeList = fullSettingsList.indexOfFirst { item ->
                item.gridIndex == clickedItem.gridIndex
            }
            if (indexInWholeList > -1) {
                super.onGridItemSelected(indexInWholeList)
            }
        } else {
            // when expanded, use everything as is
            super.onGridItemSelected(index)
            // Calls the base version directly, because this class's own requestSettingsInfo is
            // empty.
            super.requestSettingsInfo()
        }
    }

    override fun isDeviceSupported(other: Unleashed): Boolean {
        // Treats two devices as the same when their addresses match, ignoring case.
        return getConnectedDevice().getAddress().equals(other.getAddress(), ignoreCase = true)
    }

    /**
     * Each state object carries its matching GridState, which the fragment and the item filter
     * read.
     */
    abstract class ControlCenterStatus(open val gridState: GridState) {
        object Expanded : ControlCenterStatus(GridState.Expanded)
        object Collapsed : ControlCenterStatus(GridState.Collapsed)
    }

    protected val _controlCenterStatus = MutableLiveData<ControlCenterStatus>(ControlCenterStatus.Expanded)
    val controlCenterStatus: LiveData<ControlCenterStatus> = _controlCenterStatus
    /**
     * Gives a second handle to the same MutableLiveData as _controlCenterStatus.
     */
    protected val mutableControlCenterStatus: MutableLiveData<ControlCenterStatus>
        get() = _controlCenterStatus

    // only items whose setting type belongs to the current grid state are listed
    override fun getSettingsItemList(): LiveData<List<SelectableGridItem>> {
        // Re-filters whenever either the full list or the status emits, and an item with null
        // types never passes. Each call returns a new LiveData.
        return combine(
            settingsListState.asFlow(),
            _controlCenterStatus.asFlow()
        ) { list, status ->
            val allowList = status.gridState.types
            // An item passes when its types contain an allowed type. The filtered list is cached
            // for index mapping in onGridItemSelected.
            list.filter { item ->
                allowList.any { allowed ->
                    item.types?.contains(allowed) == true
                }
            }.also { settingsItems = it }
        }.asLiveData(viewModelScope.coroutineContext)
    }

    override fun getTimelapseSettingsLiveData(): LiveData<Map<TimelapseSetting.SettingType, TimelapseSetting>> {
        // The status value is ignored; combining with it only re-emits the same settings map each
        // time the grid is expanded or collapsed.
        return combine(
            modeSettingsState.asFlow(),
            _controlCenterStatus.asFlow()
        ) { list, _ ->
            list
        }.asLiveData(viewModelScope.coroutineContext)
    }

    // switches to the collapsed grid and reselects the settings item at index 4
    fun resetToDefaults() {
        // Collapsing first makes onGridItemSelected(4) below take the collapsed branch. So 4 is a
        // position in the cached filtered list, which needs at least five items for anything to be
        // selected.
        _controlCenterStatus.value = ControlCenterStatus.Collapsed
        _viewState.value = BaseCameraInfoViewModel.ViewStateModel.ReadyState
        // Every setting is copied with isReadOnly set to false before being stored as the
        // selection.
        val updatedSettings = getTimelapseSettings().mapValues { entry ->
            entry.value.copy(status = entry.value.status.copy(isReadOnly = false))
        }
        setSelectedSettings(updatedSettings)
        modeSettingsState.value = getTimelapseSettings()
        onGridItemSelected(4)
    }

}
