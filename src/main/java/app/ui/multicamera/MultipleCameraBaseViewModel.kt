/*
 * Keeps a per-camera UI model for a multi-camera screen, keyed by each unit's address2, and
 * republishes it as a list sorted by address. Protocol container updates and connection changes
 * arrive through applyContainerErrors and onStateChanged. They are merged into copies of the
 * stored MultipleUnleashedItem and pass through publishItem, which also asks the shared
 * TriggerController to refresh. loadCameras must run before the update handlers, since most of
 * them expect an item to be stored already for the address; resumeCameras does this, then
 * registers callbacks and replays each camera's current state. Subclasses supply the status key,
 * the trigger-area id and a trigger driver per camera, and each driver's writable state follows
 * the connection and the notifier's error messages.
 */
package app.ui.multicamera

import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData as e0_2
import androidx.lifecycle.viewModelScope
import app.camera.model.MultipleUnleashedItem
import app.camera.model.MessageListState
import app.camera.settings.CameraSettingsProvider
import app.camera3.AllowedValuesContainer
import app.camera3.CameraBatteryContainer
import app.camera3.CameraControlContainer
import app.camera3.CameraModelContainer
import app.camera3.CameraSettingContainer
import app.camera3.EvMeterContainer
import app.camera3.FwVersionContainer2
import app.camera3.ProtocolContainer
import app.camera3.UnleashedModelNumberContainer
import app.camera3.UnleashedSerialNumContainer
import bluetooth.ConnectionState
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.device.decode.BatteryLevelMapper
import app.device.decode.ErrorMapper
import firmware.update.FirmwareUpdateManager
import app.gallery.AppModeManager
import app.gallery.AppStateManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.ErrorInjectionManager
import app.gallery.KeyEventHelper
import app.gallery.NotificationManager2
import app.gallery.VibrationHelper
import app.layout.AppModeInterface
import app.layout.AutoRampStateHolder
import app.layout.CameraLabelFormatter
import app.layout.GridItemUpdater
import app.logging.Logger
import app.settings2.MessageSeverity
import app.settings2.ResourceKey
import app.settings2.UserError
import app.trigger.BaseTriggerDriver
import app.trigger.TriggerController
import app.ui.base.BaseViewModel
import app.ui.compose.MeterStyle
import app.unleashed.Unleashed
import app.unleashed.VirtualCameraController
import table.EncodingTableManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Base view model for the multi-camera screens; the constructor arguments are kept as
 * collaborators, and triggerControlType and triggerUiType fix which control key and meter style
 * every camera item uses.
 */
abstract class MultipleCameraBaseViewModel(
    errorCodeMapper: ErrorMapper,
    errorInjectionManager: ErrorInjectionManager,
    private val mainRepository: UnleashedManager,
    private val uiDataProvider: CameraSettingsProvider,
    private val appStateManager: AppStateManager,
    private val cameraBatteryMapper: BatteryLevelMapper,
    private val firmwareUpdateManager: FirmwareUpdateManager,
    private val keyEventHelper: KeyEventHelper,
    private val messageListManager: NotificationManager2,
    private val tableManager: EncodingTableManager,
    private val vibrationManager: VibrationHelper,
    private val appModeManager: AppModeManager,
    private val callToActionManager : CallToActionUiMapper,
    private val bottomSheetManager : BottomSheetManager,
    private val resourcesManager: ResourceProvider,
    private val triggerControlType: ResourceKey.CameraControlKey,
    private val triggerUiType: MeterStyle
) : BaseViewModel(errorInjectionManager, errorCodeMapper),
        AutoRampStateHolder,
        AppModeInterface {

    /**
     * Created on first access; publishItem, loadCameras and handleKeyEvent all reach this single
     * instance, so every camera's driver is registered with the same controller.
     */
    val controller: TriggerController by lazy { newController() }

    /**
     * Source of truth for the items, keyed by Unleashed.address2; loadCameras replaces the whole
     * map, and updateConnectionState replaces it for virtual cameras.
     */
    private var cameraItems: MutableMap<String, MultipleUnleashedItem> = mutableMapOf()

    /**
     * Snapshot of cameraItems values for the UI; it is rebuilt from the map after each change
     * rather than edited in place.
     */
    private val cameraList = MutableStateFlow<List<MultipleUnleashedItem>>(emptyList())
    fun getCameraList(): StateFlow<List<MultipleUnleashedItem>> = cameraList

    /**
     * Holds (any counted, count); for example, two items whose firmware comparison returns 1 give
     * (true, 2).
     */
    private val _connectedDevicesCount = e0_2<Pair<Boolean, Int>>()
    /**
     * One-shot navigation event pairing the subclass's triggerAreaId with its arguments bundle.
     */
    private val triggerAreaEvents = SingleEventLiveData<Pair<Int, Bundle?>>()

    fun getConnectedCount(): LiveData<Pair<Boolean, Int>> = _connectedDevicesCount

    fun getTriggerAreaEvents(): SingleEventLiveData<Pair<Int, Bundle?>> = triggerAreaEvents

    /**
     * Per-key flags required by the implemented interfaces; they start empty and are only filled
     * by code outside this class.
     */
    override val dismissedSheets: MutableMap<String, Boolean> = mutableMapOf()
    override val controlInProgress: MutableMap<String, Boolean> = mutableMapOf()
    override val enabledStates: MutableMap<String, Boolean> = mutableMapOf()
    override val controlManager: AppModeManager get() = appModeManager

    override val usbSupportChecker: CallToActionUiMapper get() = callToActionManager

    override val unleashedNotifier: NotificationManager2 get() = messageListManager

    override val navigator: BottomSheetManager get() = bottomSheetManager

    override val resources: ResourceProvider get() = resourcesManager

    /**
     * Routes one protocol container to the handler for its type; the trigger driver of the
     * matching camera sees every container first, before any item update.
     */
    override fun applyContainerErrors(
        unleashed: Unleashed,
        cameraContainer: ProtocolContainer
    ) {
        super.onCameraContainerChanged(unleashed, cameraContainer)
        // A firmware version change can alter the result of compareDeviceVersion, so the count is
        // recomputed.
        if (cameraContainer is FwVersionContainer2) {
            updateConnectedCount()
        }

        cameraItems[unleashed.address2]?.triggerDriverHelper?.onCameraChanged(cameraContainer)

        when (cameraContainer) {
            is CameraSettingContainer -> applyTriggerUpdate(unleashed, cameraContainer)
            is AllowedValuesContainer -> applyModeChange(unleashed, cameraContainer)
            is EvMeterContainer -> applySettingsUpdate(unleashed, cameraContainer)
            is CameraBatteryContainer -> applyStatusUpdate(unleashed, cameraContainer)
            is CameraModelContainer,
            is UnleashedSerialNumContainer,
            is UnleashedModelNumberContainer -> {
                refreshItem(unleashed)
            }
            else -> {
                // Any other container is only turned into a status label when its type is the
                // subclass's cameraType.
                if (cameraContainer.type == cameraType) {
                    applyMessageUpdate(unleashed, cameraContainer)
                }
            }
        }
    }

    /**
     * Replaces only the battery state; an item must already exist for the address.
     */
    private fun applyStatusUpdate(
        unleashed: Unleashed,
        cameraContainer: CameraBatteryContainer
    ) {
        val currentItem = cameraItems[unleashed.address2]!!
        publishItem(unleashed, currentItem.copy(batteryState = cameraContainer))
    }

    private fun applyModeChange(
        unleashed: Unleashed,
        cameraContainer: AllowedValuesContainer
    ) {
        // Only the control key this screen triggers with changes the trigger's enabled flag and
        // current value index; any other AllowedValuesContainer is ignored.
        if(cameraContainer.type == triggerControlType){
            val currentItem = cameraItems[unleashed.address2]!!
            publishItem(
                unleashed,
                currentItem.copy(
                    isTriggerEnabled = cameraContainer.permissions.writeable,
                    currentValueControl = cameraContainer.index
                )
            )
            notifyCommandResult(unleashed, cameraContainer)
        }
    }

    /**
     * Applies one camera setting to the first grid item that lists its type, then reports the
     * command result if a grid item matched or the setting is AutoRampMode.
     */
    private fun applyTriggerUpdate(
        unleashed: Unleashed,
        triggerUpdate: CameraSettingContainer
    ) {
        // Only the first grid item whose types contain the setting type is updated; null types
        // never match.
        val matchingItem = cameraItems[unleashed.address2]?.gridItems
            ?.firstOrNull { it.types?.contains(triggerUpdate.type) == true }
            ?.let { GridItemUpdater.updateGridItem(it, triggerUpdate) }

        if (matchingItem != null) {
            val currentItem = cameraItems[unleashed.address2]!!
            // Every grid item listing the type is replaced by that one updated copy, and the
            // others keep their place and value.
            val updated = currentItem.gridItems!!.map {
                if (it.types?.contains(triggerUpdate.type) != true) it else matchingItem
            }

            // A received setting marks the item CONNECTED, which is the path that sets this state,
            // since updateConnectionState leaves CONNECTED items unchanged.
            publishItem(unleashed, currentItem.copy(connectionState = ConnectionState.CONNECTED, gridItems = updated))
        }

        val type = triggerUpdate.type
        when (type) {
            ResourceKey.CameraSettingKey.AutoRampMode -> onAutoRampMode(unleashed, triggerUpdate)
            else -> {}
        }

        if (matchingItem != null || type == ResourceKey.CameraSettingKey.AutoRampMode) {
            notifyCommandResult(unleashed, triggerUpdate)
        }
    }

    /**
     * Shows or clears a per-camera message keyed by the container type's string, so a later
     * success removes an earlier error for the same setting.
     */
    private fun notifyCommandResult(
        unleashed: Unleashed,
        container: ProtocolContainer
    ) {
        var errorToShow: UserError? = null
        var handled = false

        when (container) {
            is CameraSettingContainer -> {
                val permissions = container.permissions
                errorToShow = permissions.inAppError ?: permissions.characteristicError
                val hasError = permissions.inAppError != null
                // The characteristic error only counts when the setting is both writable and
                // readable; for example, errorCode 5 on a write-only setting with no in-app error
                // clears the message.
                val hasErrorCode = container.isWritable && container.isReadable && permissions.characteristicError.errorCode != 0
                when {
                    hasError || hasErrorCode -> {}
                    else -> errorToShow = null
                }
            }
            is CameraControlContainer -> {
                val permissions = container.permissions
                errorToShow = permissions.inAppError ?: permissions.characteristicError
                when {
                    permissions.inAppError != null || permissions.characteristicError.errorCode != 0 -> {}
                    else -> errorToShow = null
                }
            }
        }

        // Container types other than settings and controls, such as AllowedValuesContainer, leave
        // errorToShow null and so always clear the message.
        if (errorToShow != null) {
            unleashedNotifier.showUserError(unleashed, container.type.toString(), errorToShow)
            handled = true
        }

        if (!handled) {
            unleashedNotifier.removeOrigin(unleashed, container.type.toString())
        }
    }

    /**
     * Copies the EV meter value together with its blinking and visible flags into the item.
     */
    private fun applySettingsUpdate(
        unleashed: Unleashed,
        settingsUpdate: EvMeterContainer
    ) {
        publishItem(
            unleashed,
            cameraItems[unleashed.address2]!!.copy(
            evMeterValue = settingsUpdate.evMeter,
            isEvMeterBlinking = settingsUpdate.isBlinking,
            isEvMeterVisible = settingsUpdate.isVisible
        ))
    }

    private fun applyMessageUpdate(
        unleashed: Unleashed,
        statusUpdate: ProtocolContainer
    ) {

        // A null label from the formatter leaves the item untouched, so the "[?]" placeholder from
        // loadCameras stays.
        CameraLabelFormatter
            .formatLabel(statusUpdate, cameraType)?.let { label ->
                val currentItem = cameraItems[unleashed.address2]!!
                publishItem(unleashed, currentItem.copy(remainingContent = label))
            }
    }

    /**
     * Republishes the unchanged item so the list and the controller pick up model or serial number
     * changes held by the Unleashed object.
     */
    private fun refreshItem(unleashed: Unleashed) {
        val currentItem = cameraItems[unleashed.address2]!!
        publishItem(unleashed, currentItem)
    }

    /**
     * Status key whose containers are formatted into each item's remainingContent label.
     */
    protected abstract val cameraType: ResourceKey.CameraStatusKey

    /** The multi-camera timelapse and auto-ramping screens enable or disable each unit's ramping. */
    private fun onAutoRampMode(unleashed: Unleashed, setting: CameraSettingContainer) =
        updateRampingState(unleashed, setting)

    /**
     * Tells the trigger driver whether the camera is connected before updating the item, then
     * recomputes the count.
     */
    override fun onStateChanged(
        unleashed: Unleashed,
        connectionState: ConnectionState
    ) {
        super.onConnectionStateChanged(unleashed, connectionState)

        val item = cameraItems[unleashed.address2]
        item?.triggerDriverHelper?.onWritableChanged(unleashed.isConnected())
        updateConnectionState(unleashed, connectionState)
        updateConnectedCount()
    }

    private fun updateConnectionState(unleashed: Unleashed, connectionState: ConnectionState) {

        // A virtual controller stands for all cameras, so every item takes the new state and the
        // list is rebuilt in map order without calling controller.updateState.
        if(unleashed is VirtualCameraController){
            val updatedItems = cameraItems.mapValues { (_, item) ->
                item.copy(connectionState = connectionState)
            }

            cameraItems = updatedItems.toMutableMap()
            cameraList.value = cameraItems.values.toList()
            return
        }

        when (connectionState) {
            // Nothing changes on connect; the item becomes CONNECTED once a setting update
            // arrives.
            ConnectionState.CONNECTED -> {}

            else -> {
                // Any other state disables every grid item and the trigger until settings arrive
                // again.
                val currentItem = cameraItems[unleashed.address2]!!
                val updatedGridItems = currentItem.gridItems!!.map { gridItem ->
                    gridItem.copy(isDisabledByApp = true)
                }

                publishItem(
                    unleashed,
                    currentItem.copy(
                        connectionState = connectionState,
                        gridItems = updatedGridItems,
                        isTriggerEnabled = false
                    )
                )
            }
        }
    }

    private fun updateConnectedCount(){
        // Counts the items whose firmware comparison returns 1, regardless of their connection
        // state.
        val connectedCount = cameraItems.count {
            firmwareUpdateManager.compareDeviceVersion(it.value.unleashed) == 1
        }
        _connectedDevicesCount.p(Pair(connectedCount > 0, connectedCount))
    }

    /**
     * Stores the item first and then rebuilds the sorted list, so the emitted list always includes
     * this change, and finally lets the controller refresh its state.
     */
    protected fun publishItem(
        unleashed: Unleashed,
        multipleUnleashedItem: MultipleUnleashedItem
    ) {
        cameraItems[unleashed.address2] = multipleUnleashedItem
        cameraList.value = cameraItems.values.toList().sortedWith(CameraItemComparator())
        controller.updateState()
    }

    /**
     * Mirrors the notifier's message lists onto the trigger drivers: a camera with any
     * Error-severity message is flagged, and one with none is cleared.
     */
    private inner class ErrorFlagCollector: FlowCollector<List<MessageListState>> {

        override suspend fun emit(value: List<MessageListState>) {
            updateErrorStates(value)
        }

        private suspend fun updateErrorStates(itemsFlow: List<MessageListState>) {
            itemsFlow.forEach { messageListState ->
                val unleashed = messageListState.unleashed

                val item: MultipleUnleashedItem? =
                    unleashed?.let { getCameraItems()[it.address2] }

                item?.let {
                    // Messages without a camera, or for an address not in cameraItems, are
                    // skipped.
                    item.triggerDriverHelper!!.setTriggerWritableState(
                        error = messageListState.messageList.any { it.kind == MessageSeverity.Error }
                    )
                }
            }
        }
    }

    /**
     * Orders items by address2 ascending, for example "A1" before "B2", so the list order stays
     * stable across updates.
     */
    private class CameraItemComparator : Comparator<MultipleUnleashedItem> {
        override fun compare(
            o1: MultipleUnleashedItem,
            o2: MultipleUnleashedItem
        ): Int {
            return compareValues(o1.unleashed.address2, o2.unleashed.address2)
        }
    }

    protected fun getCameraItems(): Map<String, MultipleUnleashedItem> {
        return cameraItems
    }

    protected val mCameraItems: Map<String, MultipleUnleashedItem>
        get() = cameraItems

    protected fun getTableManager(): EncodingTableManager {
        return tableManager
    }

    protected fun getTriggerControlType(): ResourceKey.CameraControlKey {
        return triggerControlType
    }

    protected fun getVibrationManager(): VibrationHelper {
        return vibrationManager
    }

    /**
     * Rebuilds every item from the enabled cameras with placeholder values (DISCONNECTED, "[?]",
     * unavailable icons) and a new trigger driver, discarding any earlier state.
     */
    fun loadCameras() {
        val newItems = mainRepository.getEnabledUnleasheds().associate {
            it.address2 to MultipleUnleashedItem(
                unleashed = it,
                connectionState = ConnectionState.DISCONNECTED,
                remainingContent = "[?]",
                control = triggerControlType,
                batteryState = cameraBatteryMapper.createBatteryValue(null),
                gridItems = uiDataProvider.buildNotAvailableIcons(),
                triggerDriverHelper = createTriggerDriver(it)
            )
        }

        val mutableItems = newItems.toMutableMap()
        // Each new driver is registered under its camera's address so the controller can reach it.
        mutableItems.values.forEach {
            controller.registerDriver(it.unleashed.address2, it.triggerDriverHelper)
        }

        // The list flow is not rebuilt here; it follows on the next publishItem or virtual
        // connection update.
        cameraItems = mutableItems
        // One collector for the view model's life, launched on the first call.
        if (errorCollector == null) errorCollector = viewModelScope.launch {
            unleashedNotifier.itemsFlow.collect(ErrorFlagCollector())
        }
    }

    private var errorCollector: kotlinx.coroutines.Job? = null

    /**
     * Makes this camera the active one before the UI opens the trigger area, so the area acts on
     * it.
     */
    fun openTriggerArea(unleashed: Unleashed) {
        mainRepository.setActiveUnleashed(unleashed)
        val args = Bundle()
        args.putInt("TRIGGER_AREA_CONFIGURATION", 10)
        triggerAreaEvents.value = Pair(triggerAreaId, args)
    }

    /**
     * Destination id sent with the trigger-area event.
     */
    protected abstract val triggerAreaId: Int

    /**
     * Hands the key event to the helper together with the shared controller, and returns the
     * helper's result.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        return keyEventHelper.dispatch(event, controller)
    }

    /**
     * Reloads the items, subscribes this view model to each camera and replays its current state
     * so the UI matches before any new callback arrives.
     */
    fun resumeCameras() {
        loadCameras()
        cameraItems.values.forEach { item ->
            item.unleashed.addCallback(this)
            onStateChanged(item.unleashed, item.unleashed.getState())
            // Only active cameras that are not connected are asked to connect.
            if (!item.unleashed.isConnected() && item.unleashed.isActive()) {
                item.unleashed.connectTo(false)
            }
        }
    }

    private fun newController(): TriggerController {
        return TriggerController(triggerUiType)
    }

    /**
     * Unsubscribes from every camera and releases each trigger; an exception is printed, and the
     * loop goes on with the remaining cameras.
     */
    fun releaseCameras() {
        cameraItems.values.forEach { item ->
            item.unleashed.removeCallback(this)
            try {
                item.triggerDriverHelper!!.releaseTrigger()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getTriggerUiType(): MeterStyle {
        return triggerUiType
    }

    /**
     * Presses the camera's trigger through its driver; failures are logged and not rethrown.
     */
    fun startCamera(item: MultipleUnleashedItem) {
        try {
            item.triggerDriverHelper!!.pressTrigger()
        } catch (e: Exception) {
            Logger.d(e)
        }
    }

    /**
     * Releases the camera's trigger through its driver; failures are logged and not rethrown.
     */
    fun stopCamera(item: MultipleUnleashedItem) {
        try {
            item.triggerDriverHelper!!.releaseTrigger()
        } catch (e: Exception) {
            Logger.d(e)
        }
    }

    /**
     * Called once per camera on each loadCameras, and the result is registered with the
     * controller.
     */
    abstract fun createTriggerDriver(unleashed: Unleashed): BaseTriggerDriver
}

/** Posts the value, so the count can be published from any thread. */
private fun <T> e0_2<T>.p(value: T) = postValue(value)
