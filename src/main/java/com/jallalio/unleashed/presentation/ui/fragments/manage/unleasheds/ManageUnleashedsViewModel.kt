/*
 * Runs a screen that scans for nearby Bluetooth devices, lists the ones already held by the
 * repository and the ones newly found, and connects the one the user picks. onResume registers the
 * scan callback and a callback on each known device, reloads the known list and starts collecting
 * scan requirements; onPause removes those registrations and stops scanning. Each requirements
 * update either starts discovery or stops it and fills in an explanation. Scan results add entries
 * to foundDevices, and picking one through onDeviceFound moves it into unleasheds. Screen output
 * goes out through LiveData fields, and updateMessages recomputes the title and subtitle after
 * list changes.
 */
package com.jallalio.unleashed.presentation.ui.fragments.manage.unleasheds

import android.Manifest
import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import bluetooth.ConnectionState
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import app.devices.ResourceProvider as ResourcesManager
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import camera.settings2.ManagerRegistry
import app.camera.settings.refreshLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import app.logging.Logger
import app.camera.model.FoundUnleashed as FoundDevice
import app.camera3.CameraModelContainer
import app.camera3.FwVersionContainer2
import app.camera3.ProtocolContainer
import app.camera3.UnleashedModelNumberContainer
import app.gallery.BleRequestManager
import app.gallery.BluetoothStateMonitor
import app.gallery.LocationProviderMonitor
import app.gallery.RequirementsManager
import app.search.DeviceSearchManager
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import app.unleashed.UnleashedDevice

/**
 * Implements UnleashedCallback so that devices registered with addCallback report container
 * additions and state changes back here, which re-publish the unleasheds list.
 */
class ManageUnleashedsViewModel(private val mainRepository: UnleashedManager,
                                private val unleashedCreationHelper: ManagerRegistry,
                                private val requirementsManager: RequirementsManager,
                                private val resourcesManager: ResourcesManager,
                                private val deviceSearchManager: DeviceSearchManager,
                                private val activityProvider: ActivityProvider,
                                private val bleStateManager: BluetoothStateMonitor,
                                private val locationStateManager: LocationProviderMonitor) : ViewModel(), UnleashedCallback {

    private val uiState = MutableLiveData<UiState>()
    private val titleText = MutableLiveData("")
    private val subtitleText = MutableLiveData("")
    private val explanationText = MutableLiveData("")
    /**
     * Devices seen in scans but not yet in the repository; it starts as an empty list so the
     * non-null reads in updateMessages have a value.
     */
    private val foundDevices = MutableLiveData<List<FoundDevice>>(emptyList())
    /**
     * Devices shown as managed; the non-null initial value is relied on by the !! reads
     * throughout.
     */
    private val unleasheds = MutableLiveData<List<Unleashed>>(emptyList())
    private val messageEvent = SingleEventLiveData<String>()
    /**
     * Inner collection job, kept so later calls and cancelJobs can cancel it.
     */
    private var requirementsJob: Job? = null
    /**
     * Pending timer job that reports NOT_SHOWING_UNLEASHED after a search starts.
     */
    private var resendJob: Job? = null

    /**
     * Returns the outer launcher job, while the collecting job is stored in requirementsJob. A
     * non-forced call made while a job exists and the fine location permission is missing does
     * nothing, so the existing collection keeps running.
     */
    fun collectRequirements(force: Boolean): Job {
        return viewModelScope.launch {
            // Once collecting, a non-forced restart only happens when the location permission is granted
            if (force || requirementsJob == null || activityProvider.awaitManagerRegistry()
                    .permissionManager.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                // Cancelling first leaves only one collector deciding whether scanning starts or
                // stops.
                requirementsJob?.cancel()
                requirementsJob = launch {
                    // Each emission is destructured into three flags, and scanning starts only
                    // when Bluetooth is supported, already enabled and location is on.
                    requirementsManager.askRequirementsForScanning(force).collect { (isBluetoothSupported, bluetoothEnableState, isLocationEnabled) ->
                        if (isBluetoothSupported && bluetoothEnableState === BleRequestManager.BleEnableState.ALREADY_ENABLED && isLocationEnabled) {
                            startSearch()
                        } else {
                            stopSearch()
                            refreshPermissionState()
                            // The explanation set by refreshPermissionState stays visible unless
                            // Bluetooth is supported and its state is NOT_SUPPORTED, which posts a
                            // message, or ACCEPTED, which switches to TURNING_BLUETOOTH_ON.
                            if (isBluetoothSupported) {
                                when (bluetoothEnableState) {
                                    BleRequestManager.BleEnableState.NOT_SUPPORTED -> {
                                        messageEvent.value =
                                            resourcesManager.getString(R.string.Bluetooth_is_not_supported)
                                    }

                                    BleRequestManager.BleEnableState.ACCEPTED -> {
                                        uiState.value = UiState.TURNING_BLUETOOTH_ON
                                    }

                                    else -> {}
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onResume and removed in onPause, so scan results only arrive while the screen
     * is resumed.
     */
    private val scanCallback = object : DeviceSearchManager.Callback {

        override fun onScanResult(device: BluetoothDevice?, serial: String?, foundBootloader: Boolean, foundEntagged: Boolean) {
            // isDeviceListed returns true for a null device, so a null device is dropped here, and
            // the device!! below only ever sees a non-null value.
            if (isDeviceListed(device)) return

            var foundAttachedUnleashed = false
            // A bootloader advert whose serial matches a known device, compared
            // case-insensitively, reconnects that device if it is active and is not listed as a
            // new entry.
            if (foundBootloader) {
                for (unleashed in mainRepository.unleasheds) {
                    if (unleashed.getSerialNumber().equals(serial, ignoreCase = true)) {
                        if (unleashed.isActive()) {
                            unleashed.connectTo(true)
                        }
                        foundAttachedUnleashed = true
                    }
                }
            }

            if (!foundAttachedUnleashed) {
                // The list is copied and the copy assigned back, so observers receive a new list
                // instance; if the value is null the chain stops and nothing is added.
                foundDevices.value
                    ?.toMutableList()
                    ?.apply { add(createFoundDevice(device!!, serial, foundBootloader, foundEntagged)) }
                    ?.also { foundDevices.value = it }

                updateMessages()
            }
        }

        // Only CONNECTED is handled. An active device leaves the found list and is stored in the
        // repository, while an inactive one is disconnected.
        override fun onConnectionStateChanged(unleashed: Unleashed?, connectionState: ConnectionState) {
            if (connectionState == ConnectionState.CONNECTED) {
                unleashed?.apply {
                    if (isActive()) {
                        removeFoundDeviceByName(addressName)
                        mainRepository.addUnleashed(this)
                    } else {
                        disconnect()
                    }

                    foundDevices.refreshLiveData()

                    reloadAllUnleasheds()
                }
            }
        }
    }

    /**
     * After appending, entries whose addressName equals "VirtualDeviceAddress" are filtered out
     * before publishing, and the title and subtitle are recomputed.
     */
    private fun addUnleashedToList(unleashed: Unleashed) {
        val unleashedList = unleasheds.value!!.toMutableList()
        unleashedList.add(unleashed)
        unleasheds.setValue(unleashedList.filter { it.addressName != "VirtualDeviceAddress" })
        updateMessages()
    }

    /**
     * Compares by addressName, so the chosen device is kept even when the list holds a different
     * instance with the same address. Every other listed device is marked inactive and
     * disconnected.
     */
    private fun disconnectOtherUnleasheds(activeUnleashed: Unleashed) {
        for (unleashedListElement in unleasheds.value!!) {
            if (activeUnleashed.addressName != unleashedListElement.addressName) {
                unleashedListElement.setActive(false)
                unleashedListElement.disconnect()
                unleashedListElement.onExposureUpdated()
            }
        }
    }

    /**
     * The title depends only on whether unleasheds is non-empty. The subtitle uses the combined
     * count: 0 known plus 2 found gives the select-to-connect text, and 0 plus 0 gives the
     * no-devices text.
     */
    private fun updateMessages() {
        val titleMessage = if (unleasheds.value!!.isNotEmpty()) {
            R.string.manage_unleasheds_screen_title_active_unleashed
        } else {
            R.string.manage_unleasheds_screen_title_no_active_unleashed
        }

        val subTitleMessage = if (unleasheds.value!!.size + foundDevices.value!!.size == 0) {
            R.string.manage_unleasheds_screen_subtitle_no_available_devices_found
        } else {
            R.string.manage_unleasheds_screen_subtitle_select_unleashed_camera_to_connect
        }

        titleText.value = resourcesManager.getString(titleMessage)
        subtitleText.value = resourcesManager.getString(subTitleMessage)
    }

    /**
     * Reads the current permission, location and Bluetooth states directly rather than from the
     * requirements emission, then switches the screen to the explanation.
     */
    private fun refreshPermissionState() {
        val permissionManager = activityProvider.managerRegistry.permissionManager
        val isLocationPermissionGranted = permissionManager.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        val isLocationEnabled = locationStateManager.isLocationEnabled
        val isBluetoothEnabled = bleStateManager.isBluetoothEnabled
        explanationText.value = resourcesManager.getString(getPermissionMessageId(isLocationPermissionGranted, isBluetoothEnabled, isLocationEnabled))
        uiState.value = UiState.SHOW_EXPLANATION
    }

    /**
     * The checks run in order and the first match wins. For example, permission granted, Bluetooth
     * off and location on skips the first branch and takes the second; with all three true the
     * first branch is taken.
     */
    private fun getPermissionMessageId(isLocationPermissionGranted: Boolean,
                                       isBluetoothEnabled: Boolean,
                                       isLocationEnabled: Boolean): Int {
        val messageId: Int

        if (isLocationPermissionGranted && isBluetoothEnabled) {
            messageId = R.string.manage_unleasheds_require_location_permission
        } else if (isLocationPermissionGranted && isLocationEnabled) {
            messageId = R.string.manage_unleasheds_require_bluetooth_permission_and_on
        } else if (isBluetoothEnabled && isLocationEnabled) {
            messageId = R.string.manage_unleasheds_require_location_permission_and_on
        } else if (isLocationPermissionGranted) {
            messageId = R.string.manage_unleasheds_require_bluetooth_permission
        } else if (isBluetoothEnabled) {
            messageId = R.string.manage_unleasheds_require_location_permission_
        } else if (isLocationEnabled) {
            messageId = R.string.manage_unleasheds_require_bluetooth_permission_on
        } else {
            messageId = R.string.manage_unleasheds_default_explanation_message
        }
        return messageId
    }


    /**
     * Matches by address, case-insensitively, against both the repository and the found list.
     */
    private fun isDeviceListed(device: BluetoothDevice?): Boolean {
        return if (device != null) {
            (mainRepository.containsAddress(device.address)
                    || foundDevices.value?.any { it.deviceAddress.equals(device.address, ignoreCase = true) } == true)
        } else {
            true
        }
    }

    /**
     * New entries start as DISCONNECTED, the only state onDeviceFound acts on.
     */
    private fun createFoundDevice(device: BluetoothDevice,
                                  serial: String?,
                                  isBootloader: Boolean,
                                  isEntagged: Boolean): FoundDevice {
        return FoundDevice(
            connectionState = ConnectionState.DISCONNECTED,
            deviceAdvertisementName = device.name,
            deviceAddress = device.address,
            deviceSerial = serial,
            device = device,
            isBootloader = isBootloader,
            isEntagged = isEntagged
        )
    }

    /**
     * Rebuilds the list from the repository. When the repository is empty, the result of
     * selectEnabledUnleashed becomes the single entry. Both lists are logged for comparison.
     */
    private fun reloadAllUnleasheds() {
        val currentAll = unleasheds.value!!.toMutableList()
        currentAll.clear()
        currentAll.addAll(mainRepository.unleasheds)
        unleasheds.value = currentAll

        if (unleasheds.value!!.isEmpty()) {
            val list = unleasheds.value!!.toMutableList()
            list.add(mainRepository.selectEnabledUnleashed())
            unleasheds.value = list
        }
        Logger.log("reloadAllUnleasheds getAll " + mainRepository.unleasheds.map { it.name })
        Logger.log("reloadAllUnleasheds currentAll " + unleasheds.value!!.map { it.name })
        updateMessages()
    }

    /**
     * Uses an exact, case-sensitive match on deviceAddress, unlike the case-insensitive check in
     * isDeviceListed.
     */
    private fun removeFoundDeviceByName(addressName: String) {
        foundDevices.value = foundDevices.value
            ?.toMutableList()
            ?.apply { removeAll { it.deviceAddress == addressName } }
    }


    /**
     * Entries not DISCONNECTED are ignored, so an entry already connecting or connected is not
     * handled again.
     */
    fun onDeviceFound(foundUnleashed: FoundDevice) {
        if (foundUnleashed.connectionState != ConnectionState.DISCONNECTED) return

        val address = foundUnleashed.device.address
        // Reuses the repository's device with the same address; a new device is created from the
        // scan data only when none exists.
        val unleashed = mainRepository.findUnleashedByAddress(address)
            ?: UnleashedDevice.createFromScan(foundUnleashed, unleashedCreationHelper)

        // The device is marked active and added to the repository before connecting. connectTo
        // receives the bootloader flag from the scan.
        unleashed.setActive(true)
        mainRepository.addUnleashed(unleashed)
        unleashed.onExposureUpdated()
        unleashed.connectTo(foundUnleashed.isBootloader)

        addUnleashedToList(unleashed)

        removeFoundDeviceByName(foundUnleashed.deviceAddress)
        // Registering this callback lets later state changes and container additions refresh the
        // list.
        unleashed.addCallback(this)

        // In the "entagged" build flavor, only the chosen device stays connected.
        if (BuildConfig.FLAVOR.equals("entagged", ignoreCase = true)) {
            disconnectOtherUnleasheds(unleashed)
        }
    }

    override fun onContainerAdded(unleashed: Unleashed,
                                  cameraContainer: ProtocolContainer) {
        // Only these three container types trigger a refresh; other containers are ignored.
        if (cameraContainer is FwVersionContainer2
            || cameraContainer is CameraModelContainer
            || cameraContainer is UnleashedModelNumberContainer) {
            unleasheds.refreshLiveData()
        }
    }

    fun getUnleasheds(): LiveData<List<Unleashed>> {
        return unleasheds
    }

    fun getFoundDevices(): LiveData<List<FoundDevice>> {
        return foundDevices
    }

    fun getTitleText(): LiveData<String> {
        return titleText
    }

    fun getExplanationText(): LiveData<String> {
        return explanationText
    }

    fun getSubtitleText(): LiveData<String> {
        return subtitleText
    }

    fun getMessageEvent(): SingleEventLiveData<String> {
        return messageEvent
    }

    fun getUiState(): LiveData<UiState> {
        return uiState
    }

    fun removeUnleashed(unleashed: Unleashed) {
        mainRepository.setDfuUnleashed(unleashed)
        mainRepository.setActiveUnleashed(unleashed)
    }

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        Logger.info("OnConnectionChangeReceived")
        // Any state change re-publishes the list, regardless of the new state.
        unleasheds.refreshLiveData()
    }

    /**
     * Connecting also starts a scan with the argument 10, and in the "entagged" flavor disconnects
     * the others. The list is reloaded in both cases.
     */
    fun setUnleashedConnection(unleashed: Unleashed, isConnected: Boolean) {
        if (isConnected) {
            deviceSearchManager.startScan(10)
            unleashed.connect()
            if (BuildConfig.FLAVOR.equals("entagged", ignoreCase = true)) {
                disconnectOtherUnleasheds(unleashed)
            }
        } else {
            unleashed.disconnect()
        }
        reloadAllUnleasheds()
    }

    private fun startSearch() {
        // Discovery and the timer start only when no scan is running, but the state is set to
        // SEARCHING on every call.
        if (!deviceSearchManager.isScanning()) {
            deviceSearchManager.startDiscovery()
            resendNotShowingDelay()
        }
        uiState.value = UiState.SEARCHING
    }

    private fun resendNotShowingDelay() {
        // Cancelling the previous timer leaves at most one pending; the delay of 10000 ms is 10
        // seconds.
        resendJob?.cancel()
        resendJob = viewModelScope.launch {
            // Reports the not-showing state once after the first tick, then stops
            ticker(delayMillis = 10000).consumeAsFlow().collect {
                uiState.value = UiState.NOT_SHOWING_UNLEASHED
                cancel()
            }
        }
    }

    private fun stopSearch() {
        // The timer is cancelled even when no scan is running, so NOT_SHOWING_UNLEASHED is not
        // posted after stopping.
        resendJob?.cancel()
        if (deviceSearchManager.isScanning()) {
            deviceSearchManager.stopScan()
        }
    }

    /**
     * Undoes what onResume registers, so the two calls must stay paired.
     */
    fun onPause() {
        stopSearch()
        deviceSearchManager.removeCallback(scanCallback)

        mainRepository.unleasheds.forEach {
            it.removeCallback(this)
        }
    }

    fun onResume() {
        deviceSearchManager.addCallback(scanCallback)
        // The callback is added before the reload, and requirement collection runs last. It is not
        // forced, so an existing collection is kept unless the location permission is granted.
        reloadAllUnleasheds()

        mainRepository.unleasheds.forEach {
            it.addCallback(this)
        }

        collectRequirements(false)
    }

    /**
     * Cancels only the coroutines; it does not stop a running scan or remove callbacks.
     */
    fun cancelJobs() {
        requirementsJob?.cancel()
        resendJob?.cancel()
    }

    /**
     * SEARCHING is set when a search starts, NOT_SHOWING_UNLEASHED after the 10-second timer,
     * SHOW_EXPLANATION when requirements are missing, and TURNING_BLUETOOTH_ON when the enable
     * request is accepted.
     */
    enum class UiState {
        SHOW_EXPLANATION, SEARCHING, NOT_SHOWING_UNLEASHED, TURNING_BLUETOOTH_ON,
    }

    companion object
}
