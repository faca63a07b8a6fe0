/*
 * Wraps the platform BLE scanner: it builds service-UUID filters for the build flavor, starts and
 * stops scans in balanced or low-latency mode, and passes each named device, with a decoded serial
 * and two type flags, to the registered listeners. Each start request must pass the adapter and
 * permission check and then the ScanRateLimiter, and a denied start is retried by a CountdownTimer
 * after the limiter's wait time. A coroutine countdown ends timed scans, and a nameless result
 * triggers a temporary low-latency boost. The scanning, boosted and stopPending flags are shared
 * by the scan callback, the coroutines and the public methods, and stopScan resets them. Scans use
 * whatever scanFilters holds, so updateScanFilters should run before the first start.
 */
package app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import com.jallalio.unleashed.BuildConfig
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.gallery.RequirementsManager
import app.util.CountdownTimer
import app.logging.Logger
import java.nio.ByteBuffer
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class BleScanner(
    bluetoothManager: BluetoothManager,
    private val requirementsManager: RequirementsManager,
    private val bleScannerStats: ScanRateLimiter
) {

    private var timeoutJob: Job? = null
    /**
     * Seconds left on the running timeout, or null while the scan is endless, so a later start can
     * tell whether it would lengthen the scan.
     */
    private var currentTimeout: Int? = null
    private var boosted: Boolean = false
    private var hasPermissions: Boolean = false

    val isScanning: Boolean
        get() = scanning

    /**
     * Set before the platform confirms the scan, and also by any result arriving, so repeated
     * startScan calls return early.
     */
    private var scanning: Boolean = false
    private val adapter by lazy { bluetoothManager.adapter }

    private val scanSettings: ScanSettings by lazy {
        ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .build()
    }

    private val scanSettingsHighPriority: ScanSettings by lazy {
        ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .build()
    }

    private val scanFilters: MutableList<ScanFilter> = mutableListOf()

    private val callbacks = mutableListOf<ScanResultListener>()

    /**
     * Returns false without re-querying permissions when the adapter is missing or off, so
     * hasPermissions keeps its previous value in that case.
     */
    private fun canScan(): Boolean {
        // Permissions are only queried when the adapter is enabled
        if (adapter?.isEnabled != true) return false
        hasPermissions = requirementsManager.hasScanPermission()
        return hasPermissions
    }

    private val scanCallback = object : ScanCallback() {
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            super.onBatchScanResults(results)
            results.forEach {
                // Each batched result is handled like a single match so that listeners see one
                // path.
                onScanResult(1, it)
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            scanning = true
            val name = result?.device?.name
            if (name != null) {
                val serialLegacy = try {
                    // Any missing piece, whether scan record, manufacturer data or this entry,
                    // throws and is caught below. The device is then logged and skipped without
                    // notifying listeners.
                    val buffer = result!!.scanRecord!!.manufacturerSpecificData!!.get(0x03EF)
                    // Reads the first four bytes as a big-endian int, which is the ByteBuffer
                    // default order.
                    ByteBuffer.wrap(buffer).int
                } catch (e: Exception) {
                    Logger.error("Error on getting serial number: ${e.message}")
                    return
                }
                // Zero-pads to six digits. For example, 1234 becomes "001234".
                val serial = String.format(Locale.ENGLISH, "%06d", serialLegacy)
                val serviceUuids = result?.scanRecord?.serviceUuids ?: emptyList()
                // The E7DD UUID counts toward both flags, so one device can be reported as both
                // auto and legacy.
                val isAuto = serviceUuids.any { it.uuid == BleUuids.DADA_UUID || it.uuid == BleUuids.E7DD_UUID }
                val isLegacy = serviceUuids.any { it.uuid == BleUuids.LEGACY_0500 || it.uuid == BleUuids.LEGACY_0900 || it.uuid == BleUuids.E7DD_UUID }
                callbacks.forEach { scannerCallback ->
                    scannerCallback.onDeviceFound(result?.device, serial, isAuto, isLegacy)
                }
            } else {
                Logger.error("Device found without name: ${result?.scanRecord}")
                boostScan()
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Logger.error("Scan failed with error code: $errorCode")
            // Only an already-started failure leaves the scanner marked as scanning. Every other
            // error code clears the flag so that a later start can retry.
            scanning = errorCode == SCAN_FAILED_ALREADY_STARTED
        }
    }

    private var stopPending = false

    /**
     * Cancels any earlier countdown first so that only one timer can stop the scan. A timeout of
     * zero or less just cancels it. Otherwise currentTimeout counts down each second, for example
     * 10, 9, …, 1, and then stopScan runs.
     */
    private fun startTimeoutJob(timeout: Int) {
        timeoutJob?.cancel()
        if (timeout > 0) {
            timeoutJob = GlobalScope.launch(Dispatchers.Default) {
                for (i in 0..<timeout) {
                    currentTimeout = timeout - i
                    delay(1000)
                }
                stopScan()
            }
        }
    }

    fun addCallback(callback: ScanResultListener) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun boostScan() {
        // stopPending stays set until stopScan clears it, so repeated nameless results cause only
        // one boost at a time.
        if (stopPending) return
        stopPending = true
        restartScan(10, scanSettingsHighPriority)
        // 10,200 ms after the boost starts, if the low-latency scan is still marked as boosted,
        // the scanner drops back to a 10-second balanced scan.
        CountdownTimer(10400L - 200) {
            if (boosted) {
                stopScan()
                startScan(10)
            }
        }.start()
    }

    fun updateScanFilters() {
        canScan()
        // Clearing the list first means that a flavor matching neither branch leaves no filters at
        // all.
        scanFilters.clear()

        if (BuildConfig.FLAVOR.equals("unleashed", ignoreCase = true)) {
            scanFilters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(BleUuids.LEGACY_0300))
                    .build()
            )
            scanFilters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(BleUuids.LEGACY_0200))
                    .build()
            )
            scanFilters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(BleUuids.DADA_UUID))
                    .build()
            )
        } else if (BuildConfig.FLAVOR.equals("entagged", ignoreCase = true)) {
            scanFilters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(BleUuids.LEGACY_0900))
                    .build()
            )
            scanFilters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(BleUuids.LEGACY_0500))
                    .build()
            )
            scanFilters.add(
                ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(BleUuids.E7DD_UUID))
                    .build()
            )
        }
    }

    fun restartScan(timeout: Int = 0, scanSettings: ScanSettings = this.scanSettings) {
        stopScan()
        // Waits 200 ms after stopping before the new start runs on a coroutine.
        GlobalScope.launch {
            delay(200)
            startScan(timeout, scanSettings)
        }
    }

    private var pendingScanDelay: CountdownTimer? = null

    fun startScan(timeout: Int = 0, scanSettings: ScanSettings = this.scanSettings) {
        if (timeout == 0) {
            timeoutJob?.cancel()
            currentTimeout = null
            Logger.info("canceled Scan timeout, endless scanning")
        } else {
            // This only lengthens a running scan's countdown. For example, 3 s left and a request
            // for 10 restarts the timer at 10, while a request for 2 leaves it at 3.
            if (scanning && currentTimeout != null && currentTimeout!! < timeout) {
                startTimeoutJob(timeout)
                Logger.info("extended scan timeout to $timeout")
            }
        }
        // The timeout handling above still applies to a scan that is already running, but no
        // second platform scan is started.
        if (scanning) return

        if (canScan()) {
            if (bleScannerStats.canScan()) {
                adapter?.bluetoothLeScanner?.apply {
                    Logger.debug("scan settings, isBoosted: ${scanSettings.scanMode == ScanSettings.SCAN_MODE_LOW_LATENCY}")
                    startScan(scanFilters, scanSettings, scanCallback)
                }
                bleScannerStats.recordScan()
                // Settings are compared by identity, so only the cached high-priority instance
                // marks the scan as boosted.
                boosted = scanSettings == scanSettingsHighPriority
                scanning = true
                Logger.debug("startScan with Timeout $timeout")
                startTimeoutJob(timeout)
            } else {
                // At most one delayed retry is pending. Later denied requests are dropped while
                // the timer runs, and the retry uses the default settings.
                if (pendingScanDelay?.isRunning() != true) {
                    val delay = bleScannerStats.waitTime
                    pendingScanDelay?.cancel()
                    pendingScanDelay = CountdownTimer(delay) {
                        Logger.info("delay finished, starting scan")
                        startScan(timeout)
                    }
                    pendingScanDelay?.start()
                    Logger.info("Scanning not allowed, too many scans in a short period, delaying scan start. delay $delay")
                }
            }
        } else {
            Logger.error("Can't start scanning, permission granted: $hasPermissions")
        }
    }

    fun stopScan() {
        Logger.debug("StopScan")
        timeoutJob?.cancel()
        try {
            adapter?.bluetoothLeScanner?.stopScan(scanCallback)
            // boosted is cleared only if the platform stop call did not throw.
            boosted = false
        } catch (e: IllegalStateException) {
            Logger.exception(e)
        }
        scanning = false
        stopPending = false
    }
}
