/*
 * Stand-in for a unit, the Bluetooth LE camera-trigger device (test sources and the start command
 * only: it runs on Robolectric's Bluetooth shadows).
 */
package app.standin

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.camera3.BleProtocolVersionContainer
import app.device.decode.BleCharacteristicResolver
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.settings2.ResourceKey
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Stands in for a unit (the Bluetooth LE camera-trigger device) through Robolectric's Bluetooth
 * shadows, so the app's own scanner, connector, GATT queue and parsers run against it.
 *
 * advertise() puts it on the air: scans running now or later get a result with its name, its
 * serial in the manufacturer data (company 0x03EF, four bytes big-endian) and its 0200 service.
 * A connectGatt to its address connects (on the main looper); discovery finds every service and
 * characteristic of the app's UUID table. Reads answer the current values (manufacturer, model,
 * serial, firmware, protocol version, name); writes are taken (kept in [written], and the value
 * read back afterwards is the written one); enabling notifications on a characteristic that has a
 * value sends that value, which is how the protocol version reaches the app. [notify] sends any
 * value later (in turn, so several values of one characteristic each arrive). Callbacks run on the main looper: idle it (ShadowLooper.idleMainLooper) to see them.
 */
class StandInUnit(
    val address: String = "AA:BB:CC:DD:EE:01",
    name: String = "Stand-in unit",
    val serial: Int = 4242,
    model: String = "U1",
    protocol: Pair<Int, Int> = 4 to 0,
) {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val main = Handler(Looper.getMainLooper())
    private val version = BleProtocolVersionContainer(protocol.first, protocol.second)

    /** Writes the unit took, in order: characteristic and bytes (the GATT callbacks add from their own thread while a test reads). */
    val written: MutableList<Pair<UUID, ByteArray>> = java.util.concurrent.CopyOnWriteArrayList()

    /** Current values by characteristic; a read answers these. */
    private val values = java.util.concurrent.ConcurrentHashMap<UUID, ByteArray>()

    /** The unit's answers to the app's writes, by characteristic (given the written bytes). */
    private val answers = HashMap<UUID, (ByteArray) -> Unit>()

    /** Open links (the app's GATT clients) with the app's own callbacks. */
    private val links: MutableList<Pair<BluetoothGatt, BluetoothGattCallback>> = java.util.concurrent.CopyOnWriteArrayList()

    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    /** The services discovery finds: every characteristic of the app's table, by its service. */
    private val services: List<BluetoothGattService> = allKeys()
        .mapNotNull { key -> runCatching { BleCharacteristicResolver.resolveDetails(key, version) }.getOrNull() }
        .groupBy { it.serviceUUID }
        .map { (serviceUuid, details) ->
            BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                details.map { it.uuid }.distinct().forEach { addCharacteristic(characteristic(it)) }
            }
        }

    init {
        set(ResourceKey.DeviceInfoKey.Manufacturer, "Stand-in".toByteArray())
        set(ResourceKey.DeviceInfoKey.ModelNumber, model.toByteArray())
        set(ResourceKey.DeviceInfoKey.SerialNumber, String.format("%06d", serial).toByteArray())
        set(ResourceKey.DeviceInfoKey.FwVersion, bytes(1, 0, 0, 0, 2, 1, 0, 0, 1, 5, 0, 0))
        set(ResourceKey.DeviceInfoKey.ConversionTableVersion, bytes(1, 0))
        set(ResourceKey.DeviceInfoKey.BleProtocolVersion, bytes(protocol.first, protocol.second))
        set(ResourceKey.DeviceStateKey.Name, name.toByteArray())
        // The phone's side: Bluetooth and location on (with the broadcasts a phone sends), as
        // scans for units need them.
        shadowOf(adapter).setEnabled(true)
        context.sendBroadcast(android.content.Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        shadowOf(context.getSystemService(android.location.LocationManager::class.java)).setLocationEnabled(true)
        context.sendBroadcast(android.content.Intent(android.location.LocationManager.PROVIDERS_CHANGED_ACTION))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> main.post { accept(gatt) } }
    }

    /** The name the unit holds now (written names included). */
    val name: String get() = String(values[uuid(ResourceKey.DeviceStateKey.Name)] ?: ByteArray(0))

    val isConnected: Boolean get() = links.isNotEmpty()

    /**
     * Puts the unit on the air for scans running now and later: it advertises every second while
     * no link is open, as a unit in normal mode does (the 0200 service; DADA is the bootloader's).
     * Results reach the scans on the main looper, as a phone delivers them.
     */
    fun advertise() {
        val result = ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, System.nanoTime())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        main.post(object : Runnable {
            override fun run() {
                if (!isConnected) scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
                main.postDelayed(this, 1000)
            }
        })
    }

    /** Sets the value of the key's characteristic (read by the app from now on). */
    fun set(key: ResourceKey, value: ByteArray) {
        val uuid = uuid(key)
        values[uuid] = value
        links.forEach { (gatt, _) -> gatt.services.flatMap { it.characteristics }.filter { it.uuid == uuid }.forEach { it.value = value } }
    }

    /** Sends the key's value to the connected app as a notification (values sent in turn keep their order). */
    fun notify(key: ResourceKey, value: ByteArray) {
        set(key, value)
        main.post { send(uuid(key), value) }
    }

    /** After each write of the app to the key's characteristic, reply runs with the written bytes. */
    fun answer(key: ResourceKey, reply: (ByteArray) -> Unit) {
        answers[uuid(key)] = reply
    }

    /** The unit ends the link on its side. */
    fun drop() {
        links.forEach { (gatt, _) -> shadowOf(gatt).notifyDisconnection(address) }
        links.clear()
    }

    private fun accept(gatt: BluetoothGatt) {
        val shadow: ShadowBluetoothGatt = shadowOf(gatt)
        services.forEach { shadow.addDiscoverableService(it) }
        val app = shadow.gattCallback
        shadow.setGattCallback(Relay(app))
        links += gatt to app
        shadow.notifyConnection(address)
    }

    private fun send(uuid: UUID, value: ByteArray? = values[uuid]) {
        for ((gatt, app) in links) {
            val characteristic = gatt.services.flatMap { it.characteristics }.firstOrNull { it.uuid == uuid } ?: continue
            characteristic.value = value
            @Suppress("DEPRECATION")
            app.onCharacteristicChanged(gatt, characteristic)
        }
    }

    /** The app's callback, with the unit's side of reads, writes and subscriptions around it. */
    private inner class Relay(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) links.removeAll { it.first === gatt }
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Reads answer the current values (empty where the unit holds none: every read is answered).
            gatt.services.flatMap { it.characteristics }.forEach { it.value = values[it.uuid] ?: ByteArray(0) }
            app.onServicesDiscovered(gatt, status)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION")
            app.onCharacteristicRead(gatt, characteristic, status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val value = characteristic.value ?: ByteArray(0)
            written += characteristic.uuid to value
            values[characteristic.uuid] = value
            app.onCharacteristicWrite(gatt, characteristic, status)
            answers[characteristic.uuid]?.let { reply -> main.post { reply(value) } }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            app.onDescriptorWrite(gatt, descriptor, status)
            val uuid = descriptor.characteristic.uuid
            if (values[uuid] != null && descriptor.value?.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == false) {
                main.post { send(uuid) }
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            @Suppress("DEPRECATION")
            app.onDescriptorRead(gatt, descriptor, status)
        }
    }

    fun uuid(key: ResourceKey): UUID = BleCharacteristicResolver.resolveDetails(key, version).uuid

    private fun characteristic(uuid: UUID) = BluetoothGattCharacteristic(
        uuid,
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
    ).apply {
        addDescriptor(BluetoothGattDescriptor(BleUuids.clientConfigUuid,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
    }

    /** Flags, the 0200 service, the serial as manufacturer data, and the name. */
    private fun advertisement(): ByteArray = ByteArrayOutputStream().apply {
        write(bytes(2, 0x01, 0x06))
        val service = ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .putLong(BleUuids.LEGACY_0200.leastSignificantBits).putLong(BleUuids.LEGACY_0200.mostSignificantBits).array()
        write(byteArrayOf(17, 0x07)); write(service)
        write(bytes(7, 0xFF, 0xEF, 0x03)); write(ByteBuffer.allocate(4).putInt(serial).array())
        val name = name.toByteArray()
        write(byteArrayOf((name.size + 1).toByte(), 0x09)); write(name)
    }.toByteArray()

    private companion object {
        fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

        fun allKeys(): List<ResourceKey> = ResourceKey::class.java.declaredClasses
            .filter { it.isEnum && ResourceKey::class.java.isAssignableFrom(it) }
            .flatMap { it.enumConstants.map { key -> key as ResourceKey } }
    }
}
