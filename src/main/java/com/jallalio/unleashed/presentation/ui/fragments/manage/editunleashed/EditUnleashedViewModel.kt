/*
 * Backs the screen that shows and deletes one device. load takes the device from the manager,
 * registers this ViewModel as its callback, and connects the device when it is active but not
 * connected. Callback events then fill the LiveData: state changes set the status text, model and
 * serial containers set the name and serial labels, and model or firmware containers recompute
 * whether an update is offered. deleteUnleashed stops any firmware update, disconnects, drops the
 * device from the manager and deletes its stored record; onCleared unregisters the callback.
 */
package com.jallalio.unleashed.presentation.ui.fragments.manage.editunleashed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera3.FwVersionContainer2
import app.camera3.ProtocolContainer
import app.camera3.UnleashedModelNumberContainer
import app.camera3.UnleashedSerialNumContainer
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.AppStateManager
import app.layout.UnitLayoutFactory
import app.storage.localsource.UnleashedLocalSource
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import bluetooth.ConnectionState
import com.jallalio.unleashed.R
import entity.Camera
import app.icons.DeviceIcon
import firmware.update.FirmwareUpdateManager
import kotlinx.coroutines.launch
import app.logging.Logger

class EditUnleashedViewModel(
    private val mainRepository: UnleashedManager,
    private val deviceIconHelper: UnitLayoutFactory,
    private val firmwareUpdateManager: FirmwareUpdateManager,
    private val resourcesManager: ResourceProvider,
    private val unleashedLocalSource: UnleashedLocalSource,
    private val appStateManager: AppStateManager
) : ViewModel(), UnleashedCallback {

    lateinit var unleashed: Unleashed
    private val _nameText = MutableLiveData<String>()
    val nameText: LiveData<String> get() = _nameText
    private val _serialText = MutableLiveData<String>()
    val serialText: LiveData<String> get() = _serialText
    private val _statusResId = MutableLiveData<Int>()
    val statusResId: LiveData<Int> get() = _statusResId
    private val _updateAvailable = MutableLiveData<Boolean>()
    val updateAvailable: LiveData<Boolean> get() = _updateAvailable
    private val _deviceIcon = MutableLiveData<DeviceIcon>()
    val deviceIcon: LiveData<DeviceIcon> get() = _deviceIcon

    /**
     * Runs on viewModelScope, so deleteUnleashed returns before the record is gone, and the
     * deletion is cancelled if the ViewModel is cleared first.
     */
    private fun launchDelete(unleashed: Camera) {
        viewModelScope.launch {
            unleashedLocalSource.deleteUnleashed(unleashed)
        }
    }

    private fun updateStatusResId(state: ConnectionState) {
        // Maps the connection state to a string resource; the fallback branch also reads the
        // device's active flag, so unleashed must already be set.
        _statusResId.value = when (state) {
            ConnectionState.CONNECTED -> R.string.unleashed_status_on
            ConnectionState.INITIALIZING, ConnectionState.SERVICE_DISCOVERY -> R.string.unleashed_status_wait
            // Not connected: standby while the device is still active, otherwise off
            else -> if (!unleashed.isActive()) R.string.unleashed_status_off else R.string.unleashed_status_standby
        }
    }

    private fun checkUpdate() {
        val compare = firmwareUpdateManager.compareDeviceVersion(unleashed)
        // Only a comparison result of exactly 1 turns the flag on; 0, a negative number or any
        // other value clears it.
        _updateAvailable.value = compare == 1
    }

    private fun updateDeviceIcon(unleashed: Unleashed) {
        _deviceIcon.value = deviceIconHelper.createModelConfig(
            unleashed.getModelName(),
            unleashed.name
        )
    }

    private fun onUnleashedChanged(unleashed: Unleashed) {
        updateStatusResId(unleashed.getState())
        // Called on every state change, after the status text is updated.
        appStateManager.pauseEntagged(unleashed)
    }

    fun load() {
        // Throws if the manager has no such device. load must run before any other method, because
        // unleashed is lateinit.
        unleashed = mainRepository.getDfuUnleashed()!!
        unleashed.addCallbackListener(this)

        if (!unleashed.isConnected() && unleashed.isActive()) {
            unleashed.connect()
        }

        updateDeviceIcon(unleashed)
    }

    fun deleteUnleashed() {
        // The address and name are read first, while the device is still connected and registered
        // with the manager.
        val camera = Camera(unleashed.getAddress(), unleashed.name)
        firmwareUpdateManager.forceStop(unleashed)
        unleashed.disconnect()
        mainRepository.removeUnleashed(unleashed)
        launchDelete(camera)
    }

    fun stopListening() {
        unleashed.removeCallback(this)
    }

    override fun onCleared() {
        super.onCleared()
        stopListening()
    }

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        onUnleashedChanged(unleashed)
    }

    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        if (cameraContainer is UnleashedModelNumberContainer) {
            // The name becomes the shared label, a space and the model number, and the icon is
            // rebuilt from the model name.
            _nameText.value =
                resourcesManager.getString(R.string.shared_unleashed) + " " + cameraContainer.modelNumber
            updateDeviceIcon(unleashed)
            checkUpdate()
            Logger.log("Got model %s", cameraContainer.modelNumber)
        } else if (cameraContainer is UnleashedSerialNumContainer) {
            val number = cameraContainer.serialNumber
            // A null serial shows the empty-serial text in place of the formatted label.
            _serialText.value = number?.let {
                resourcesManager.getString(
                    R.string.unleashed_serial_nunber_label,
                    it
                )
            } ?: resourcesManager.getString(R.string.unleashed_serial_nunber_empty)
            Logger.log("Got serial %s", number)
        } else if (cameraContainer is FwVersionContainer2) {
            checkUpdate()
        }
    }

}
