/*
 * Builds lists of Android runtime permission requests for each feature and sends them through the
 * activity's permission manager. It then turns that manager's permission-state map into a Boolean
 * that is true when the feature's must-have permissions are granted. That Boolean is combined with
 * the Bluetooth adapter state, the Bluetooth enable-request state and, for scanning and GPS, the
 * location-enabled and location-settings states. On every combined update the code shows or
 * dismisses the Bluetooth enable dialog or asks for location settings, then reports a pair or
 * triple of results. A single shared scanJob and a scanCallback tie one long-running scan
 * observation to a caller; starting a new one or calling cancelAll stops the previous one.
 */
package app.gallery

import android.Manifest
import android.os.Build
import com.jallalio.unleashed.R
import app.activity.ActivityProvider
import app.devices.ResourceProvider
import app.gallery.BleRequestManager.BleEnableState
import app.logging.Logger
import app.settings2.SystemPermissionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Needs the activity's managers, obtained through activityProvider, for permissions, the Bluetooth
 * enable dialog and location settings; the two state monitors supply live adapter and location
 * flows.
 */
class RequirementsManager(
    private val activityProvider: ActivityProvider,
    private val resourcesManager: ResourceProvider,
    private val bleStateManager: BluetoothStateMonitor,
    private val locationStateManager: LocationProviderMonitor
) {
    /**
     * Selects which permission list getPermissionFlow requests and checks.
     */
    enum class PermissionFeature { SCAN, GPS, BARCODE_SCAN, STORAGE }

    /**
     * The coroutine started by startScanningRequirements. It is cancelled by the cancel helpers,
     * by askRequirementsForBarcodeScanning, and when askRequirementsForScanning or
     * askRequirementsForGPS starts with keepScanningTriplets false.
     */
    private var scanJob: Job? = null
    /**
     * Read on every emission of scanJob, so setting it to null stops delivery to the old caller.
     */
    private var scanCallback: ((Triple<Boolean, BleEnableState, Boolean>) -> Unit)? = null
    private var connectCallback: ((Triple<Boolean, BleEnableState, Boolean>) -> Unit)? = null


    /**
     * Both Bluetooth entries share one label and description and are must-have; callers add them
     * only on API 31 and later.
     */
    private fun bluetoothPermissions(shouldAskPermission: Boolean): List<SystemPermissionRequest> {
        val list = listOf<SystemPermissionRequest>(
            SystemPermissionRequest(
                Manifest.permission.BLUETOOTH_SCAN,
                shouldAskPermission,
                resourcesManager.getString(R.string.label_bluetooth_permission),
                resourcesManager.getString(R.string.description_bluetooth_permission),
                isPermissionMustHave = true
            ),
            SystemPermissionRequest(
                Manifest.permission.BLUETOOTH_CONNECT,
                shouldAskPermission,
                resourcesManager.getString(R.string.label_bluetooth_permission),
                resourcesManager.getString(R.string.description_bluetooth_permission),
                isPermissionMustHave = true
            )
        )
        return list
    }

    private fun barcodeScanPermissions(shouldAskPermission: Boolean): List<SystemPermissionRequest> {
        val list = mutableListOf<SystemPermissionRequest>()

        //add Camera permission
        list.add(
            SystemPermissionRequest(
                Manifest.permission.CAMERA,
                shouldAskPermission,
                resourcesManager.getString(R.string.label_camera_permission),
                resourcesManager.getString(R.string.description_camera_permission),
                isPermissionMustHave = true
            )
        )

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12 (API
        // 31), so older devices get the camera entry alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.addAll(bluetoothPermissions(shouldAskPermission))
        }
        return list
    }


    /**
     * Example: on an API 33 device this returns four entries (location, scan, connect,
     * notifications); on API 30 it returns only location.
     */
    private fun gpsPermissions(shouldAskPermission: Boolean): List<SystemPermissionRequest> {
        val list = mutableListOf<SystemPermissionRequest>()

        //add Location permission
        list.add(
            SystemPermissionRequest(
                Manifest.permission.ACCESS_FINE_LOCATION,
                shouldAskPermission,
                resourcesManager.getString(R.string.label_location_permission),
                resourcesManager.getString(R.string.description_location_permission),
                isPermissionMustHave = true
            )
        )

        // Bluetooth permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.addAll(bluetoothPermissions(shouldAskPermission))
        }

        // Notification Permission (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Optional entry: getPermissionFlow still needs a state for it in the map, but does
            // not need it to be GRANTED.
            list.add(
                SystemPermissionRequest(
                    Manifest.permission.POST_NOTIFICATIONS,
                    shouldAskPermission,
                    resourcesManager.getString(R.string.label_notification_permission),
                    resourcesManager.getString(R.string.description_notification_permission),
                    isPermissionMustHave = false
                )
            )
        }

        return list
    }

    private fun storagePermissions(shouldAskPermission: Boolean): List<SystemPermissionRequest> {
        // From API 33 nothing is requested. getPermissionFlow's check is then true for any state
        // map, because containsAll on an empty list and all on an empty filter both return true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            emptyList()
        } else {
            listOf(
                SystemPermissionRequest(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shouldAskPermission,
                    resourcesManager.getString(R.string.label_storage_permission),
                    resourcesManager.getString(R.string.description_storage_permission),
                    isPermissionMustHave = true
                )
            )
        }
    }

    /**
     * The location entry reuses the Bluetooth label and description, so the user sees scanning
     * wording for it.
     */
    private fun scanPermissions(shouldAskPermission: Boolean): List<SystemPermissionRequest> {
        val list = mutableListOf<SystemPermissionRequest>()

        //add Location permission
        list.add(
            SystemPermissionRequest(
                Manifest.permission.ACCESS_FINE_LOCATION,
                shouldAskPermission,
                resourcesManager.getString(R.string.label_bluetooth_permission),
                resourcesManager.getString(R.string.description_bluetooth_permission),
                isPermissionMustHave = true
            )
        )

        // Bluetooth permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.addAll(bluetoothPermissions(shouldAskPermission))
        }

        return list
    }

    /**
     * Synchronous check that uses getManagers instead of awaitManagers; false is passed only
     * because the list is used here for its permission names.
     */
    fun hasScanPermission(): Boolean {
        val pM = activityProvider.getManagers().permissionManager
        return scanPermissions(false).all { pM.isGranted(it.permission) }
    }

    /**
     * Mirrors storagePermissions: on API 33 and later nothing is required, so the answer is true.
     */
    suspend fun hasStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) true else activityProvider.awaitManagers().permissionManager.isGranted(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Stops the running scan observation and drops both callbacks.
     */
    fun cancelAll() {
        scanJob?.cancel()
        scanCallback = null
        connectCallback = null
    }

    private fun cancelConnecting() {
        scanJob?.cancel()
        connectCallback = null
    }

    private fun cancelScanning() {
        scanJob?.cancel()
        scanCallback = null
    }

    /**
     * Cold flow: each collection requests the permissions again and then maps every state map.
     */
    private fun getPermissionFlow(
        feature: PermissionFeature,
        shouldAskPermission: Boolean
    ): Flow<Boolean> = flow {
        val pM = activityProvider.awaitManagers().permissionManager
        // The when is exhaustive over PermissionFeature, so adding a feature requires a branch
        // here.
        val requiredPermissions = when (feature) {
            PermissionFeature.GPS -> gpsPermissions(shouldAskPermission)
            PermissionFeature.SCAN -> scanPermissions(shouldAskPermission)
            PermissionFeature.STORAGE -> storagePermissions(shouldAskPermission)
            PermissionFeature.BARCODE_SCAN -> barcodeScanPermissions(shouldAskPermission)
        }
        // Trigger permission requests
        requiredPermissions.forEach { pM.requestPermission(it) }

        // Emit permission flow
        emitAll(pM.permissionStatesFlow.map { statesMap ->
            statesMap.keys.containsAll(requiredPermissions.map { it.permission }) &&
                    statesMap.filter { state ->
                        requiredPermissions.any { it.permission == state.key && it.isPermissionMustHave }
                    }.all { it.value == PermissionManager.PermissionState.GRANTED }
        })
    }

    /**
     * combine emits only after all five sources have emitted, then again on any change, and each
     * time it may trigger or dismiss dialogs as a side effect.
     */
    private fun observeAllTreeRequirements(
        permissionFlow: Flow<Boolean>,
        shouldAskPermission: Boolean
    ): Flow<Triple<Boolean, BleEnableState, Boolean>> = flow {
        val lS = activityProvider.awaitManagers().locationSettingsManager
        val bleManager = activityProvider.awaitManagers().bleRequestManager
        emitAll(
            combine(
                permissionFlow, bleStateManager.stateFlow, bleManager.state, locationStateManager.getEnabledFlow(), lS.stateFlow
            ) { pAh, br, rAs, locEnabled, settingsState ->
                val bleEnabled = br == BluetoothStateMonitor.AdapterState.STATE_ON
                // Checks run in order: everything ready; permission granted but Bluetooth off;
                // Bluetooth on but location off; permission missing.
                if (pAh && bleEnabled && locEnabled) {
                    bleManager.dismissDialog()

                } else if (pAh) {
                    if (!bleEnabled) {
                        // Prompts only while the request state is still DEFAULT, so an accepted or
                        // rejected answer is not asked again on the next update.
                        if (rAs == BleEnableState.DEFAULT && shouldAskPermission) {
                            bleManager.requestEnable()
                        }
                    } else if (!locEnabled) {
                        bleManager.dismissDialog()
                        // The location settings request is gated the same way, on its own DEFAULT
                        // state and on shouldAskPermission.
                        if (settingsState == LocationSettingsManager.SettingsState.DEFAULT && shouldAskPermission) {
                            lS.requestLocationSettings()
                        }
                    }
                } else  //not permission
                {
                    bleManager.dismissDialog()
                }
                // DEFAULT and any other unlisted request state fold into REJECTED. Example:
                // adapter off with the request still DEFAULT reports REJECTED.
                Triple(
                    pAh,
                    if (bleEnabled) BleEnableState.ALREADY_ENABLED
                    else if (rAs == BleEnableState.NOT_SUPPORTED) BleEnableState.NOT_SUPPORTED
                    else if (rAs == BleEnableState.ACCEPTED) BleEnableState.ACCEPTED
                    else BleEnableState.REJECTED,
                    locEnabled
                )
            })
    }

    /**
     * Uses the default main-thread scope of startScanningRequirements.
     */
    fun observeScanningRequirements(
        shouldAskPermission: Boolean,
        callback: (Triple<Boolean, BleEnableState, Boolean>) -> Unit
    ) {
        startScanningRequirements(shouldAskPermission, callback = callback)
    }

    /**
     * The default scope is a new Main scope on each call, so only scanJob holds a handle to the
     * work.
     */
    fun startScanningRequirements(
        shouldAskPermission: Boolean,
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
        callback: (Triple<Boolean, BleEnableState, Boolean>) -> Unit
    ) {
        // Clears old callbacks before storing the new one; reversing this order would drop the new
        // callback.
        cancelConnecting()
        cancelScanning()
        scanCallback = callback
        scanJob?.cancel()
        scanJob = coroutineScope.launch {
            // Passes keepScanningTriplets true because a false value would cancel scanJob, which
            // is this very job.
            askRequirementsForScanning(shouldAskPermission,true).collect {
                scanCallback?.invoke(it)

            }
        }
    }

    /**
     * Stops any scan observation first. No location check is made here, only the barcode
     * permissions and the Bluetooth state.
     */
    suspend fun askRequirementsForBarcodeScanning(shouldAskPermission: Boolean): Flow<Pair<Boolean, BleEnableState>> {
        scanJob?.cancel()
        val bleManager = activityProvider.awaitManagers().bleRequestManager
        return combine(
            getPermissionFlow(PermissionFeature.BARCODE_SCAN, shouldAskPermission),
            bleStateManager.stateFlow,
            bleManager.state
        ) { pAh, st, rAs ->
            val enabled = st == BluetoothStateMonitor.AdapterState.STATE_ON
            if (pAh && enabled) bleManager.dismissDialog()
            else if (!pAh) bleManager.dismissDialog()
            else {
                // Reached only with permission granted and Bluetooth off; it prompts once, while
                // the request state is DEFAULT.
                if (rAs == BleEnableState.DEFAULT && shouldAskPermission) bleManager.requestEnable()
            }
            Pair(
                pAh,
                if (enabled) BleEnableState.ALREADY_ENABLED
                else if (rAs == BleEnableState.NOT_SUPPORTED) BleEnableState.NOT_SUPPORTED
                else if (rAs == BleEnableState.ACCEPTED) BleEnableState.ACCEPTED
                else BleEnableState.REJECTED
            )
        }
            .flowOn(Dispatchers.IO)
    }

    /**
     * Uses the SCAN permission list but ignores location state, and it leaves scanJob running.
     */
    fun askRequirementsForConnecting(shouldAskPermission: Boolean): Flow<Pair<Boolean, BleEnableState>> = flow {
        val bleManager = activityProvider.awaitManagers().bleRequestManager
        // Dismisses any dialog still open from an earlier flow before the new prompts start.
        bleManager.dismissDialog()
        combine(
            getPermissionFlow(PermissionFeature.SCAN, shouldAskPermission),
            bleStateManager.stateFlow,
            bleManager.state
        ) { pAh, st, rAs ->
            val enabled = st == BluetoothStateMonitor.AdapterState.STATE_ON
            // Dismisses whenever the adapter is on, even without permission; the enable prompt
            // still needs permission.
            if (enabled) bleManager.dismissDialog()
            else if (pAh && rAs == BleEnableState.DEFAULT && shouldAskPermission) bleManager.requestEnable()
            // Logs every combined update, including the raw request state before it is folded.
            Logger.log("bleEnabled: $enabled, havePermission: $pAh, bleRequestResult: $rAs")
            Pair(
                pAh,
                if (enabled) BleEnableState.ALREADY_ENABLED
                else if (rAs == BleEnableState.NOT_SUPPORTED) BleEnableState.NOT_SUPPORTED
                else if (rAs == BleEnableState.ACCEPTED) BleEnableState.ACCEPTED
                else BleEnableState.REJECTED
            )
        }.let{
            emitAll(it)
        }
    }.flowOn(Dispatchers.IO)

    fun askRequirementsForScanning(shouldAskPermission: Boolean, keepScanningTriplets:Boolean = false): Flow<Triple<Boolean, BleEnableState, Boolean>> =
        flow {
            val bleManager = activityProvider.awaitManagers().bleRequestManager
            // Resets location settings before observing, so this flow's settings prompt follows a
            // fresh reset.
            activityProvider.awaitManagers().locationSettingsManager.reset()
            bleManager.dismissDialog()
            // A standalone collector with the default false stops any startScanningRequirements
            // observation.
            if(!keepScanningTriplets) scanJob?.cancel()
            emitAll(
                observeAllTreeRequirements(
                    getPermissionFlow(
                        PermissionFeature.SCAN,
                        shouldAskPermission
                    ), shouldAskPermission
                )
            )
        }.flowOn(Dispatchers.IO)


    /**
     * Same as askRequirementsForScanning but with the GPS list, so notifications are requested and
     * Bluetooth is checked the same way.
     */
    fun askRequirementsForGPS(shouldAskPermission: Boolean, keepScanningTriplets:Boolean = false): Flow<Triple<Boolean, BleEnableState, Boolean>> =
        flow {
            val bleManager = activityProvider.awaitManagers().bleRequestManager
            activityProvider.awaitManagers().locationSettingsManager.reset()
            bleManager.dismissDialog()
            if(!keepScanningTriplets) scanJob?.cancel()
            emitAll(
                observeAllTreeRequirements(
                    getPermissionFlow(
                        PermissionFeature.GPS,
                        shouldAskPermission
                    ), shouldAskPermission

                )
            )
        }.flowOn(Dispatchers.IO)

    /**
     * Emits true on every update on API 33 and later, because the STORAGE list there is empty.
     */
    fun observeStoragePermission(shouldAskPermission: Boolean): Flow<Boolean> {
        return getPermissionFlow(PermissionFeature.STORAGE, shouldAskPermission)
    }
}
