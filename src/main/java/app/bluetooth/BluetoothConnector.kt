package app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.HandlerThread
import app.ble.GattState
import app.ble2.ScanListener
import app.ble3.GattOperation
import app.ble3.GattOperationQueue
import app.ble3.ReadCharacteristicOperation
import app.ble3.ReadDescriptorOperation
import app.ble3.SetNotificationOperation
import app.crashlytics.CrashlyticsManager
import app.logging.Logger
import app.unleashed.Unleashed
import bluetooth.CharacteristicData
import bluetooth.ConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the GATT links of the units' devices, one per device address, and runs every GATT
 * operation through one queue.
 *
 * A link reports CONNECTING when opened, SERVICE_DISCOVERY once the device is connected,
 * INITIALIZING with the characteristics found by discovery and then CONNECTED. A requested
 * disconnect reports DISCONNECTING, then DISCONNECTED. A link that drops on its own reports
 * DISCONNECTED and is opened again while auto-reconnect is on. Each report goes to the listeners
 * added with addListener and to the listener the link was opened with.
 */
@SuppressLint("MissingPermission")
class BluetoothConnector(
    private val context: Context,
    private val bluetoothManager: BluetoothManager,
    private val crashlyticsManager: CrashlyticsManager
) {
    private val listeners = CopyOnWriteArrayList<ScanListener>()
    private val links = ConcurrentHashMap<String, Link>()

    /**
     * Notification subscriptions waiting for their descriptor write, by device address and
     * characteristic.
     */
    private val pendingNotifications = ConcurrentHashMap<Pair<String, UUID>, SetNotificationOperation>()
    private val notifications = MutableSharedFlow<Pair<String, CharacteristicData>>(extraBufferCapacity = 256)

    @Volatile
    private var autoReconnect = false

    private val queue = GattOperationQueue(
        HandlerThread("GattOperationQueue").apply { start() }.looper,
        { operation -> links[operation.device.address]?.gatt },
        { e -> crashlyticsManager.recordException(e) }
    )

    private inner class Link(
        var unleashed: Unleashed,
        val device: BluetoothDevice,
        var listener: ScanListener
    ) {
        @Volatile
        var gatt: BluetoothGatt? = null
        @Volatile
        var state = ConnectionState.DISCONNECTED
        @Volatile
        var characteristics: Set<UUID> = emptySet()
        /** Set by disconnect, so the drop that follows is not reconnected. */
        @Volatile
        var closing = false

        val callback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        report(this@Link, ConnectionState.SERVICE_DISCOVERY)
                        if (!gatt.discoverServices()) {
                            Logger.error("${device.address}: service discovery did not start")
                            gatt.disconnect()
                        }
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> dropped(this@Link, gatt, status)
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger.error("${device.address}: service discovery failed with status $status")
                    gatt.disconnect()
                    return
                }
                characteristics = gatt.services.flatMap { service -> service.characteristics.map { it.uuid } }.toSet()
                report(this@Link, ConnectionState.INITIALIZING)
                report(this@Link, ConnectionState.CONNECTED)
            }

            @Deprecated("Deprecated in Java")
            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                queue.complete(device.address) { operation ->
                    if (status == BluetoothGatt.GATT_SUCCESS && operation is ReadCharacteristicOperation) {
                        operation.deliverResult(operation.unleashed, characteristic)
                    }
                }
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                queue.complete(device.address)
            }

            @Deprecated("Deprecated in Java")
            override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                queue.complete(device.address) { operation ->
                    if (status == BluetoothGatt.GATT_SUCCESS && operation is ReadDescriptorOperation) {
                        operation.deliverResult(descriptor)
                    }
                }
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                pendingNotifications.remove(device.address to descriptor.characteristic.uuid)?.deliverResult(status)
                queue.complete(device.address)
            }

            @Deprecated("Deprecated in Java")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                val data = CharacteristicData(characteristic.service.uuid, characteristic.uuid, characteristic.value ?: ByteArray(0))
                if (!notifications.tryEmit(device.address to data)) {
                    Logger.error("${device.address}: notification dropped, $data")
                }
            }
        }
    }

    /**
     * Listeners are told apart by identity, since units compare equal by name.
     */
    fun addListener(listener: ScanListener) {
        if (listeners.none { it === listener }) listeners.add(listener)
    }

    /**
     * True while the phone's Bluetooth is on.
     */
    fun isConnected(): Boolean = bluetoothManager.adapter?.isEnabled == true

    /**
     * While on, links that dropped on their own are opened again, now and whenever one drops.
     */
    fun setAutoReconnect(enabled: Boolean) {
        autoReconnect = enabled
        if (enabled) {
            links.values.filter { it.gatt == null && !it.closing }.forEach { open(it) }
        }
    }

    /**
     * Null when Bluetooth is unavailable or the address is not a valid one.
     */
    fun getRemoteDevice(address: String): BluetoothDevice? =
        try {
            bluetoothManager.adapter?.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            Logger.error("Invalid Bluetooth address $address")
            null
        }

    /**
     * Like getRemoteDevice, for a stored address in either case.
     */
    fun getDeviceFromAddress(address: String): BluetoothDevice? {
        val normalized = address.uppercase()
        return if (BluetoothAdapter.checkBluetoothAddress(normalized)) getRemoteDevice(normalized) else null
    }

    /**
     * Opens the link to the device unless one is already open or opening; listener then hears its
     * state changes.
     */
    fun connect(unleashed: Unleashed, device: BluetoothDevice, listener: ScanListener) {
        val link = links.getOrPut(device.address) { Link(unleashed, device, listener) }
        link.unleashed = unleashed
        link.listener = listener
        link.closing = false
        if (link.gatt == null) open(link)
    }

    /**
     * Closes the link to the device; queued operations for it are dropped.
     */
    fun disconnect(unleashed: Unleashed, device: BluetoothDevice, listener: ScanListener) {
        val link = links[device.address] ?: return
        link.listener = listener
        link.closing = true
        queue.release(device.address)
        val gatt = link.gatt ?: return
        if (link.state == ConnectionState.CONNECTING) {
            // Not connected yet, so no disconnect callback would follow.
            dropped(link, gatt, BluetoothGatt.GATT_SUCCESS)
        } else {
            report(link, ConnectionState.DISCONNECTING)
            gatt.disconnect()
        }
    }

    fun enqueue(operation: GattOperation) {
        enqueueAll(listOf(operation))
    }

    /**
     * The bundle's operations run one after the other, with nothing queued between them.
     */
    fun sendBundle(bundle: GattState) {
        enqueueAll(bundle.operations)
    }

    /**
     * Drops the unit's queued operations.
     */
    fun release(unleashed: Unleashed) {
        queue.release(unleashed)
    }

    /**
     * Values the two devices send as notifications.
     */
    fun observeDevices(peerDevice: BluetoothDevice?, device: BluetoothDevice?): Flow<CharacteristicData> =
        notifications
            .filter { (address, _) -> address == peerDevice?.address || address == device?.address }
            .map { (_, data) -> data }

    private fun enqueueAll(operations: List<GattOperation>) {
        operations.filterIsInstance<SetNotificationOperation>().forEach {
            pendingNotifications[it.device.address to it.characteristicUuid] = it
        }
        queue.enqueue(operations)
    }

    private fun open(link: Link) {
        report(link, ConnectionState.CONNECTING)
        link.gatt = link.device.connectGatt(context, false, link.callback, BluetoothDevice.TRANSPORT_LE)
        if (link.gatt == null) {
            Logger.error("${link.device.address}: connectGatt failed")
            report(link, ConnectionState.DISCONNECTED)
        }
    }

    private fun dropped(link: Link, gatt: BluetoothGatt, status: Int) {
        Logger.info("${link.device.address}: disconnected, status $status")
        gatt.close()
        if (link.gatt === gatt) link.gatt = null
        link.characteristics = emptySet()
        queue.release(link.device.address)
        // Still DISCONNECTING with closing cleared means connect was called again in the meantime.
        val requested = link.state == ConnectionState.DISCONNECTING
        report(link, ConnectionState.DISCONNECTED)
        if (!link.closing && (autoReconnect || requested)) open(link)
    }

    private fun report(link: Link, state: ConnectionState) {
        link.state = state
        val characteristics = HashSet(link.characteristics)
        val targets = if (listeners.any { it === link.listener }) listeners.toList() else listeners + link.listener
        targets.forEach {
            try {
                it.onDeviceConnected(link.unleashed, link.device, state, characteristics)
            } catch (e: Exception) {
                Logger.exception(e)
                crashlyticsManager.recordException(e)
            }
        }
    }
}
