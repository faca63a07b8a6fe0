/*
 * Takes scan hits from bleScanner and link changes from bleManager, and passes both on to
 * registered Callbacks. A scan hit is matched against the enabled units from mainRepository, and a
 * matching unit that is disconnected or disconnecting is asked to connect. Link changes reach
 * callbacks on the main dispatcher, and only while the unit reports itself connected. Scan hits
 * reach callbacks on the caller's thread.
 */
package app.search

import android.bluetooth.BluetoothDevice
import app.ble2.ScanListener
import app.bluetooth.BleScanner
import app.bluetooth.BluetoothConnector
import app.bluetooth.ScanResultListener
import app.devices.UnleashedManager
import app.unleashed.Unleashed
import app.unleashed.UnleashedDevice
import bluetooth.ConnectionState
import java.util.HashSet
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class DeviceSearchManager constructor(
    private val bleScanner: BleScanner,
    private val bleManager: BluetoothConnector,
    private val mainRepository: UnleashedManager
) : ScanResultListener, ScanListener {
    private val callbacks: MutableList<Callback> = mutableListOf()

    /**
     * Registering during construction means scan and link events arrive as soon as the object
     * exists.
     */
    init {
        bleScanner.addCallback(this)
        bleManager.addListener(this)
    }

    interface Callback {
        fun onScanResult(device: BluetoothDevice?, name: String?, connected: Boolean, pending: Boolean)
        fun onConnectionStateChanged(unleashed: Unleashed?, connectionState: ConnectionState)
    }

    fun isScanning() = bleScanner.isScanning

   override fun onDeviceConnected(
        unleashed: Unleashed,
        device: BluetoothDevice,
        connectionState: ConnectionState,
        supportedCharacteristics: HashSet<UUID>
    ) {
        // Drops the event whenever the unit is not connected, whatever connectionState says.
        if (!unleashed.isConnected()) return
        // With immediate, callbacks run inline when already on the main thread and are posted to
        // it otherwise.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            callbacks.forEach { callback ->
                callback.onConnectionStateChanged(unleashed, connectionState)
            }
        }
    }

    override fun onDeviceFound(device: BluetoothDevice?, name: String, emptyA: Boolean, emptyB: Boolean) {
        handleScanResult(device, name, emptyA, emptyB)
    }

    fun handleScanResult(device: BluetoothDevice?, name: String?, connected: Boolean, pending: Boolean) {
        var unleashed: Unleashed?
        unleashed = mainRepository.getEnabledUnleasheds().firstOrNull { it.matches(device) }
        if (unleashed != null) {
            Timber.d("found unleashed during scan ${device?.address} == ${unleashed.getDescription()}")
            // When connected is true, the unit's pendingState decides instead of its current
            // state.
            val connectionState = if (connected) unleashed.pendingState else unleashed.getConnectionState()
            Timber.d("connection state of ${device?.address} $connectionState")
            // Only a disconnected or disconnecting device is handed the scan hit
            if (connectionState != ConnectionState.DISCONNECTED && connectionState != ConnectionState.DISCONNECTING) {
                // Clearing it skips connectIfAllowed, but callbacks are still notified below.
                unleashed = null
            }
            if (unleashed is UnleashedDevice) {
                (unleashed as UnleashedDevice).connectIfAllowed(connected)
            }
        }
        callbacks.forEach { callback ->
            callback.onScanResult(device, name, connected, pending)
        }
    }

    fun addCallback(callback: Callback) {
        // Duplicate registrations are ignored, so each callback gets one call per event.
        if (!callbacks.contains(callback))
            callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    fun startScan(duration: Int) {
        // A positive duration is raised to at least 10: 5 becomes 10 and 30 stays 30. Zero or a
        // negative value is passed as 0.
        bleScanner.restartScan(if(duration > 0) max(duration, 10) else 0)
    }

    fun startDiscovery(duration: Int = 0) {
        bleScanner.startScan(if(duration > 0) max(duration, 10) else 0)
    }

    fun stopScan() {
        bleScanner.stopScan()
    }
}
