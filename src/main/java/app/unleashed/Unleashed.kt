/*
 * Holds the shared state of one Bluetooth camera unit and leaves the transport to subclasses,
 * which implement connecting, sending commands and demo mode. Subclasses store parsed protocol
 * containers through addCameraContainer, keyed by resource type, and announce them with
 * notifyCallbacks. The getters for model, serial, firmware and photo count read those containers
 * and fall back to resource strings when they are absent. Two connection states are kept:
 * pendingState for events from the peer device and connectionState for all others, merged by
 * getState. Registered callbacks get state and container updates, either replayed on the main
 * thread or dispatched on a background executor.
 */
package app.unleashed

import android.bluetooth.BluetoothDevice
import app.camera.settings.CameraSettingsProvider
import app.camera3.BleProtocolVersionContainer
import app.camera3.CameraModelContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraStatusPhotosRemainingContainer
import app.camera3.FwVersionContainer2
import app.camera3.ProtocolContainer
import app.camera3.UnleashedModelNumberContainer
import app.camera3.UnleashedSerialNumContainer
import app.connection.Connection
import app.device.decode.BaseCharacteristicParser
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.devices.ResourceProvider
import app.settings2.Accessory
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import bluetooth.ConnectionState
import app.crashlytics.CrashlyticsManager
import executor.AppExecutors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.logging.Logger
import table.EncodingTableManager
import java.util.Timer
import java.util.UUID
import kotlin.concurrent.schedule

/**
 * device and peerDevice are both nullable; getAddress falls back to a resource string without
 * device, and getDescription needs peerDevice in demo mode.
 */
abstract class Unleashed(
    private val uiDataProvider: CameraSettingsProvider,
    private val resourcesManager: ResourceProvider,
    private val tableManager: EncodingTableManager,
    private val crashlyticsManager: CrashlyticsManager,
    private var device: BluetoothDevice? = null,
    private var peerDevice: BluetoothDevice? = null,
    private var isAutoConnect: Boolean = false
) : Connection {
    /**
     * Optional capabilities a subclass declares through setFeatures; getValue exposes the fixed
     * number 1, 2 or 3 for each.
     */
    enum class Feature(private val value: Int) {
        LONG_EXPOSURE_MIRROR_UP(1),
        GALLERY(2),
        BRACKETING(3);

        fun getValue(): Int = value
    }

    /**
     * Insertion-ordered, so getContainers and the replay in addCallbackListener list containers in
     * the order first added; storing a container again under the same type keeps its original
     * position.
     */
    private val containers: MutableMap<ResourceKey, ProtocolContainer> = linkedMapOf()
    /**
     * Duplicates are refused by both add methods; notifyCallbacks iterates a copy, so a callback
     * may add or remove listeners while being notified.
     */
    private val callbacks = mutableListOf<UnleashedCallback>()
    private var features = emptyList<Feature>()
    private val containerFactory = PlaceholderContainerFactory()
    /**
     * Replaced, never mutated: removeCharacteristic builds a new map, so a map previously returned
     * by getCharacteristics keeps its old entries.
     */
    private var characteristics: Map<Int, Accessory> = emptyMap()
    override var name: String = "?"
        protected set(value) {
            field = value
        }
    private var serviceUuids: Set<UUID> = linkedSetOf()
    private var connectionState: ConnectionState = ConnectionState.DISCONNECTED
    /**
     * Holds the state reported for peerDevice (see updateState); getState prefers it once it has
     * left the connecting and disconnected states.
     */
    var pendingState: ConnectionState = ConnectionState.DISCONNECTED
        protected set(value) {
            field = value
        }
    private var isActive: Boolean = false
    /**
     * Stays -1 until setCurrentIndex is called.
     */
    private var currentIndex: Int = -1

    /**
     * Written together by updateExposure, which only signals subclasses when one of the two values
     * changes.
     */
    private var shutterOpenTimestampMs: Long = 0L
    private var longExposureDurationMs: Int = 0

    abstract fun refreshServices(force: Boolean? = null)

    /**
     * Example: model "X100", model number "M2", not demo gives "M2: X100 " (the trailing space
     * stays when statusSymbol is empty). A model starting with "0x" uses getModelAndName instead,
     * and a model equal to the resource string for 2131886349 is replaced by the unit name.
     */
    override fun getModelName(): String {
        val modelContainer = getContainer(ResourceKey.LensInfoKey.Model) as CameraModelContainer?
        val modelNumberContainer =
            getContainer(ResourceKey.DeviceInfoKey.ModelNumber) as UnleashedModelNumberContainer?
        return when {
            modelContainer != null && modelNumberContainer != null -> {
                // The build type is fixed to "release" here
                if (modelContainer.model.startsWith("0x") && "release".startsWith("release")) {
                    "${getModelAndName()} ${statusSymbol()}"
                } else {
                    val isMissing = modelContainer.model == resourcesManager.getString(2131886349)
                    if (isMissing) {
                        "${modelNumberContainer.modelNumber}: $name ${statusSymbol()}"
                    } else {
                        "${modelNumberContainer.modelNumber}: ${modelContainer.model} ${statusSymbol()}"
                    }
                }
            }
            else -> "${getModelAndName()} ${statusSymbol()}"
        }
    }

    /**
     * When no container is stored under the serial-number key, the resource string is returned
     * instead.
     */
    override fun getSerialNumber(): String =
        (getContainer(ResourceKey.DeviceInfoKey.SerialNumber) as UnleashedSerialNumContainer?)?.serialNumber
            ?: resourcesManager.getString(2131886351)

    /**
     * formatVersions builds the text; without a firmware container the resource string is
     * returned.
     */
    override fun getFirmwareVersion(): String =
        (getContainer(ResourceKey.DeviceInfoKey.FwVersion) as FwVersionContainer2?)?.formatVersions()
            ?: resourcesManager.getString(2131886398)

    fun clearCallbacks() {
        callbacks.clear()
    }

    fun removeCallback(callback: UnleashedCallback) {
        callbacks.remove(callback)
    }

    /**
     * Unlike addCallback, this also replays the current state and every stored container in a
     * GlobalScope coroutine on the main thread. The replay therefore arrives after this method
     * returns, and a callback that is already registered gets nothing.
     */
    fun addCallbackListener(callback: UnleashedCallback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)

            GlobalScope.launch(Dispatchers.Main) {
                callback.onStateChanged(
                    this@Unleashed,
                    if (isDemoMode()) pendingState else connectionState
                )
                getContainers().forEach { callback.onContainerAdded(this@Unleashed, it) }
            }
        }
    }

    abstract fun resetState()

    /**
     * Registers without any replay; the callback hears only later notifications.
     */
    fun addCallback(callback: UnleashedCallback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun connect() {
        connectTo(null)
    }

    /**
     * Routes a state event by its source: events from the peer device (address match ignoring
     * case) update pendingState, all others update connectionState. Returns true only when the
     * stored value changed, e.g. CONNECTED arriving twice returns true, then false.
     */
    protected open fun updateState(state: ConnectionState, device: BluetoothDevice): Boolean =
        if (device.isAddress()) {
            if (state != pendingState) {
                pendingState = state
                true
            } else {
                false
            }
        } else {
            if (state != connectionState) {
                connectionState = state
                true
            } else {
                false
            }
        }

    fun disconnect() {
        disconnectFrom(null)
    }

    fun setActive(active: Boolean) {
        this.isActive = active
    }

    fun setAutoConnect(autoConnect: Boolean) {
        this.isAutoConnect = autoConnect
    }

    fun getCharacteristics(): Map<Int, Accessory> = characteristics

    protected fun setCharacteristics(characteristics: Map<Int, Accessory>) {
        this.characteristics = characteristics
    }

    fun setLongExposureDurationMs(longExposureDurationMs: Int) {
        this.longExposureDurationMs = longExposureDurationMs
    }

    fun getLongExposureDurationMs(): Int = longExposureDurationMs

    fun getCharacteristic(i: Int): Accessory? = characteristics[i]

    fun removeCharacteristic(id: Int) {
        val map = characteristics.toMutableMap()
        map.remove(id)
        characteristics = map
    }

    /**
     * Example: model number "M2" and name "Cam1" give "M2 Cam1"; without a model-number container
     * the app name comes first.
     */
    open fun getModelAndName(): String =
        "${(getContainer(ResourceKey.DeviceInfoKey.ModelNumber) as UnleashedModelNumberContainer?)?.modelNumber
            ?: uiDataProvider.appName} $name"

    abstract fun sendCommand(cmd: CharacteristicData)

    protected fun setConnectionState(connectionState: ConnectionState) {
        this.connectionState = connectionState
    }

    fun getConnectionState(): ConnectionState = connectionState

    /**
     * Maps the merged getState onto the Connection enum one to one; the when is exhaustive over
     * ConnectionState, so a new state must be added here.
     */
    override fun getConnectionStatus(): Connection.State =
        when (getState()) {
            ConnectionState.CONNECTING -> Connection.State.CONNECTING
            ConnectionState.DISCONNECTING -> Connection.State.DISCONNECTING
            ConnectionState.DISCONNECTED -> Connection.State.DISCONNECTED
            ConnectionState.CONNECTED -> Connection.State.CONNECTED
            ConnectionState.INITIALIZING -> Connection.State.INITIALIZING
            ConnectionState.SERVICE_DISCOVERY -> Connection.State.SERVICE_DISCOVERY
        }

    /**
     * Example: pendingState CONNECTING with connectionState CONNECTED yields CONNECTED, while
     * pendingState INITIALIZING yields INITIALIZING whatever connectionState holds.
     */
    open fun getState(): ConnectionState =
        when (pendingState) {
            ConnectionState.CONNECTING,
            ConnectionState.DISCONNECTING,
            ConnectionState.DISCONNECTED -> connectionState
            else -> pendingState
        }

    protected fun getDevice(): BluetoothDevice? = device

    protected fun getPeerDevice(): BluetoothDevice? = peerDevice

    fun getContainers(): List<ProtocolContainer> =
        containers.values.toList()

    /**
     * Returns the live map, not a copy, so writes through it are seen by getContainer at once.
     */
    protected fun getContainerMap(): MutableMap<ResourceKey, ProtocolContainer> = containers

    fun getContainer(containerType: ResourceKey): ProtocolContainer? =
        containers[containerType]

    fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
    }

    fun setShutterOpenTimestampMs(shutterOpenTimestampMs: Long) {
        this.shutterOpenTimestampMs = shutterOpenTimestampMs
    }

    /**
     * Without a device, the resource string for 2131886350 is returned.
     */
    override fun getAddress(): String =
        device?.address ?: resourcesManager.getString(2131886350)

    /** The address under the name most callers use for it. */
    val address2: String
        get() = getAddress()

    protected fun getCrashlyticsManager(): CrashlyticsManager = crashlyticsManager

    /**
     * Returns 0 when no photos-remaining container is stored.
     */
    fun getPhotosRemaining(): Int =
        (getContainer(ResourceKey.CameraStatusKey.PhotosRemaining) as CameraStatusPhotosRemainingContainer?)
            ?.remainingPhotos ?: 0

    abstract fun getStatus(): BleProtocolVersionContainer

    fun getCurrentIndex(): Int = currentIndex

    fun getShutterOpenTimestampMs(): Long = shutterOpenTimestampMs

    fun getServiceUuids(): Set<UUID> = serviceUuids

    /**
     * True when the unit offers the position characteristic (endpoint 0302: position, heading,
     * quality), which LocationHandler writes the phone's position to.
     */
    fun supportsGps(): Boolean = serviceUuids.contains(BleUuids.endpoint0302)

    protected fun setServiceUuids(serviceUuids: Set<UUID>) {
        this.serviceUuids = serviceUuids
    }

    protected fun getFeatures(): List<Feature> = features

    protected fun setFeatures(features: List<Feature>) {
        this.features = features
    }

    protected fun getTableManager(): EncodingTableManager = tableManager

    protected fun getCallbacks(): List<UnleashedCallback> = callbacks

    /**
     * Case-insensitive match against peerDevice; false when peerDevice is null, since equals(null)
     * is false.
     */
    protected fun BluetoothDevice.isAddress(): Boolean =
        address.equals(peerDevice?.address, ignoreCase = true)

    /** Whether this unit was made from a Bluetooth device (the demo unit is not). */
    val isCreated: Boolean get() = device != null

    /**
     * True if either state is CONNECTED, so a connected peer counts even while connectionState is
     * not CONNECTED.
     */
    fun isConnected(): Boolean =
        connectionState == ConnectionState.CONNECTED ||
            pendingState == ConnectionState.CONNECTED

    /** Commands reach the unit only while it is connected. */
    fun canSend(): Boolean = isConnected()

    fun isActive(): Boolean = isActive

    /** The unit's address as listed (the demo unit's is "VirtualDeviceAddress"). */
    val addressName: String get() = getAddress()

    fun isAutoConnect(): Boolean = isAutoConnect

    fun hasFeature(feature: Feature): Boolean = features.contains(feature)

    /**
     * Uses exact, case-sensitive address equality, unlike isAddress; a null argument never
     * matches.
     */
    fun matches(outDevice: BluetoothDevice?): Boolean {
        if (outDevice == null) {
            return false
        }
        return peerDevice?.address == outDevice.address ||
            (device?.address == outDevice.address)
    }

    /**
     * Sends the optional request, then polls getContainer every timeoutMillis until predicate
     * accepts the stored container or the Timer fires after timeoutCount milliseconds. The
     * defaults give about 100 polls over 10 s. The predicate is checked once more after the loop
     * to pick a result or null.
     */
    suspend fun <T : ProtocolContainer> makeInlineRequest(
        request: CharacteristicData?,
        containerType: ResourceKey,
        timeoutMillis: Long = 100,
        timeoutCount: Long = 10000,
        predicate: (ProtocolContainer?) -> Boolean
    ): T? {
        request?.let { sendCommand(it) }
        var retry = true
        // The timer thread clears retry; cancelling it after the loop stops a pending timer from
        // outliving the call.
        val task = Timer().schedule(timeoutCount) { retry = false }
        var container: ProtocolContainer? = getContainer(containerType)
        while (!predicate(container) && retry) {
            container = getContainer(containerType)
            delay(timeoutMillis)
        }
        task.cancel()

        return if (predicate(container)) {
            container as? T
        } else {
            null
        }
    }

    fun sendContainerData(type: ResourceKey, byteData: ByteArray) {
        // Converts signed bytes to 0..255 first, e.g. byte -1 becomes 255.
        sendContainerData(type, byteData.map { it.toUByte().toInt() })
    }

    fun sendContainerData(containerType: ResourceKey, data: List<Int>) {
        // containerFactory wraps the values into a CharacteristicData, which goes to the
        // subclass's sendCommand.
        sendCommand(containerFactory.buildCharacteristicForType(containerType, data))
    }

    fun sendContainerValue(containerType: ResourceKey, value: Int) {
        sendContainerData(containerType, listOf(value))
    }

    /**
     * Only names are compared, ignoring case. Devices and status play no part, in the hash too.
     */
    override fun equals(other: Any?): Boolean =
        (other is Unleashed) && other.name.equals(name, ignoreCase = true)

    /**
     * Lowercasing keeps the hash equal for names that equals treats as the same, e.g. "Cam" and
     * "CAM".
     */
    override fun hashCode(): Int = name.lowercase().hashCode()

    /**
     * Appended to display names so that demo units are marked.
     */
    private fun statusSymbol(): String = if (isDemoMode()) "⇄" else ""

    /**
     * Example, not demo: model number M2, model X100, name Cam1, address AA give "M2:X100
     * (Cam1)[AA]". In demo mode "⇄" follows the model number and peerDevice's address is shown, so
     * peerDevice must be set then.
     */
    open fun getDescription(): String {
        val modelName = getContainer(ResourceKey.LensInfoKey.Model)?.let { it as CameraModelContainer }?.model ?: "?"
        return "${(getContainer(ResourceKey.DeviceInfoKey.ModelNumber) as UnleashedModelNumberContainer?)?.modelNumber
            ?: uiDataProvider.appName}${statusSymbol()}:$modelName (${name})[${if (isDemoMode()) peerDevice!!.address else getAddress()}]"
    }

    /**
     * False only for VirtualCameraController instances; every other subclass reports itself
     * bonded.
     */
    override fun isBonded(): Boolean =
        this !is VirtualCameraController

    /**
     * Each callback runs as its own task on the shared executor, so delivery order across
     * callbacks is not fixed and a throwing callback does not stop the others.
     */
    protected fun notifyCallbacks(container: ProtocolContainer) {
        callbacks.toList().forEach { callback ->
            AppExecutors.getInstance().execute {
                dispatchToCallback(callback, this@Unleashed, container)
            }
        }
    }

    fun updateExposure(shutterOpenTimestampMs: Long, longExposureDurationMs: Int) {
        // Example: stored (1000, 0) updated with (1000, 500) notifies; repeating (1000, 500) only
        // stores and logs.
        val notify =
            this.shutterOpenTimestampMs != shutterOpenTimestampMs ||
                this.longExposureDurationMs != longExposureDurationMs
        this.shutterOpenTimestampMs = shutterOpenTimestampMs
        this.longExposureDurationMs = longExposureDurationMs
        Logger.d(
            "shutterOpenTimestampMs %d longExposureDurationMs %d",
            shutterOpenTimestampMs,
            longExposureDurationMs
        )
        if (notify) {
            onExposureUpdated()
        }
    }

    abstract fun isDemoMode(): Boolean

    abstract fun connectTo(force: Boolean?)

    abstract fun disconnectFrom(force: Boolean?)

    abstract fun onContainerUpdated(key: ResourceKey)

    abstract fun onExposureChanged(shutterOpenTimestampMs: Int, longExposureDurationMs: Int)

    abstract fun onExposureUpdated()

    abstract fun onModeChanged(mode: Int)

    abstract fun isInitialized(): Boolean

    /**
     * Keyed by the container's own type, so a newer container of that type replaces the older one;
     * callbacks are not notified here.
     */
    protected fun addCameraContainer(container: ProtocolContainer) {
        containers[container.type] = container
    }

    abstract suspend fun awaitInitialization()

    // Container parsing is not supported by the base class
    private class PlaceholderContainerFactory : BaseCharacteristicParser<ResourceKey, ProtocolContainer>() {
        override fun createCharacteristic(
            type: ResourceKey,
            characteristic: CharacteristicData,
            isUpdate: Boolean
        ): ProtocolContainer = TODO("Not yet implemented")
    }

    companion object {
        /**
         * Catches any Exception from a callback so the executor task ends normally; setting
         * containers are also logged in full before the exception goes to Crashlytics.
         */
        private fun dispatchToCallback(
            callback: UnleashedCallback,
            unleashed: Unleashed,
            container: ProtocolContainer
        ) {
            try {
                callback.onContainerAdded(unleashed, container)
            } catch (e: Exception) {
                Logger.e("${container::class.java.name}: ${e.localizedMessage}")
                if (container is CameraSettingContainer) {
                    Logger.e(container.toString())
                }
                e.printStackTrace()
                unleashed.getCrashlyticsManager().recordException(e)
            }
        }
    }
}
