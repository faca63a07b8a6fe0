/*
 * Represents one device as two Bluetooth endpoints: a normal-mode device and a peer bootloader
 * device whose address differs only in the last octet. Both are driven through a shared
 * BluetoothConnector. Characteristic data arrives from a flow collected at construction and from
 * listener callbacks, and handleCharacteristicData parses it into ProtocolContainers, stores them,
 * adjusts features and notifies callbacks. onDeviceConnected records advertised service UUIDs,
 * resolves the BLE protocol version, and then queues bulk reads and notification subscriptions
 * once per connection, guarded by the needsRead, versionRequested and readAllQueued flags. Model,
 * firmware, accessory and setting changes are persisted through onExposureUpdated once
 * databaseReady is set, and instances come only from the companion factories.
 */
package app.unleashed

import app.setting.AccessoryRegisterContainer
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import app.bluetooth.BluetoothConnector
import concurrency.UiThreadExecutor
import app.camera3.AccessoryStateContainer
import app.camera3.BleProtocolVersionContainer
import app.camera3.CameraSettingContainer
import container.FeatureFlagsContainer
import app.camera3.FwVersionContainer2
import app.camera3.ProtocolContainer
import app.camera3.TransferMetadataContainer
import app.camera3.TransferPayloadContainer
import app.camera3.UnleashedModelNumberContainer
import app.camera3.UnleashedSerialNumContainer
import app.crashlytics.CrashlyticsManager
import entity.Camera
import firmware.update.FirmwareUpdateManager
import bluetooth.CharacteristicData
import bluetooth.ConnectionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.ble2.CharacteristicListener
import app.ble2.ConnectionListener
import app.ble2.ScanListener
import app.device.decode.AccessoryMapper
import app.device.decode.BleCharacteristicResolver
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.device.decode.ContainerCharacteristicParser
import app.device.decode.FirmwareVersionMapper
import app.device.decode.FirmwareVersionMapper3
import app.settings2.Accessory
import app.settings2.ResourceKey
import app.ble3.GattOperationFactory
import app.ble3.ReadCharacteristicOperation
import app.ble3.RefreshOperation
import app.ble3.SetNotificationOperation
import app.ble3.WriteCharacteristicOperation
import app.ble.parse.CharacteristicParser
import transfer.TransferPayloadHandler
import app.ble.GattState
import camera.settings2.ManagerRegistry
import app.devices.ResourceProvider
import app.camera.model.FoundUnleashed
import app.search.DeviceSearchManager
import app.storage.localsource.UnleashedLocalSource
import table.EncodingTableManager
import timber.log.Timber
import timer.CountdownTimer
import app.unleashed.Unleashed.Feature
import app.camera.settings.CameraSettingsProvider
import app.camera.settings.EpochTimestamp
import util.caller
import app.camera.settings.equalsIgnoreCase
import app.camera.settings.unsignedByteValue
import java.util.UUID

/**
 * The constructor is private, so every instance comes from createFromEntity or buildFromScan.
 * Those factories derive the peer device's address from the main device's address (or the reverse)
 * and set databaseReady before anything can persist.
 */
class UnleashedDevice private constructor(
    device: BluetoothDevice?,
    peerDevice: BluetoothDevice?,
    autoConnect: Boolean,
    resourceProvider: ResourceProvider,
    cameraSettingsProvider: CameraSettingsProvider,
    crashlyticsManager: CrashlyticsManager,
    encodingTableManager: EncodingTableManager,
    private val bleClient: BluetoothConnector,
    private val connectionController: DeviceSearchManager,
    private val containerParser: CharacteristicParser,
    private val payloadHandler: TransferPayloadHandler,
    private val containerFactory2: FirmwareVersionMapper3,
    private val statusReader: FirmwareUpdateManager,
    private val unleashedStore: UnleashedLocalSource,
    private val bluetoothManager: BluetoothManager,
    private val containerBuilder: FirmwareVersionMapper
) : Unleashed(
    cameraSettingsProvider,
    resourceProvider,
    encodingTableManager,
    crashlyticsManager,
    device,
    peerDevice,
    autoConnect
), ConnectionListener, ScanListener {
    /**
     * Set by resetAndConnectTo and consumed by the next qualifying onDeviceConnected event, which
     * then refreshes services once and clears it.
     */
    private var resetRequested = false
    /**
     * True while a notification subscription to the protocol version characteristic is
     * outstanding. It stops resolveProtocolVersion from subscribing twice, and it makes readAll
     * wait. It is cleared when a new version container arrives or the link goes down.
     */
    private var versionRequested = false
    /**
     * Guards requestPendingReads so the notification bundle is queued at most once per connection.
     * onDeviceConnected resets it on any state other than INITIALIZING or CONNECTED.
     */
    private var readAllQueued = false
    /**
     * Until this is true, onExposureUpdated only logs and returns, so nothing is saved before the
     * factories finish setting the instance up.
     */
    private var databaseReady = false
    private var persistPending = false
    /**
     * Re-armed by updateState whenever the tracked link leaves DISCONNECTED, and cleared by
     * readAll after it queues the protocol reads, which limits those reads to one bundle per
     * connection.
     */
    private var needsRead = true
    /**
     * Watchdog for incoming transfer payloads. handleCharacteristicData restarts it on every
     * incomplete payload chunk, so it only finishes after chunks stop arriving.
     */
    private val payloadTimeout: CountdownTimer = CountdownTimer(
        4000L,
        1000L,
        object : CountdownTimer.CountdownCallback {
            override fun onTick() {}
            override fun onFinish() {
                // The timeout is ignored when there is no payload, the payload was cancelled, or
                // it already reached 100 percent, so a late finish after completion reports
                // nothing.
                val payload = getContainer(ResourceKey.PayloadKey.Payload) as TransferPayloadContainer?
                if (payload == null || payload.isCancelled() || payload.percentage == 100) return
                Timber.e(
                    "Payload %x timeout. Received %d / %d",
                    payload.getInfoId(),
                    payload.bytesReceived,
                    payload.info.payloadSize
                )
                // The error container produced by the payload handler is stored and broadcast like
                // any parsed container, so listeners see the timeout through the normal container
                // path.
                val error = payloadHandler.onTimeout(this@UnleashedDevice, payload)
                addCameraContainer(error)
                notifyCallbacks(error)
            }
        }
    )

    // Keeps only the device info containers, everything else is dropped
    private fun requestDeviceInfo() {
        // The three device-info containers are collected before the map is cleared, because
        // clearing first would lose them. Whatever is missing is simply not restored.
        val container = mutableListOf<ProtocolContainer>()
        getContainer(ResourceKey.DeviceInfoKey.SerialNumber)?.let { container.add(it) }
        getContainer(ResourceKey.DeviceInfoKey.ModelNumber)?.let { container.add(it) }
        getContainer(ResourceKey.DeviceInfoKey.FwVersion)?.let { container.add(it) }
        // Every other cached container is dropped here, including the protocol version. The next
        // getStatus call therefore resolves the version again.
        getContainerMap().clear()
        for (cam in container) addCameraContainer(cam)
    }

    init {
        // The instance receives connection and characteristic callbacks as a listener, and in
        // parallel it collects the connector's data flow for both endpoints. Both routes end in
        // handleCharacteristicData.
        bleClient.addListener(this)
        GlobalScope.launch {
            bleClient.observeDevices(peerDevice, device).collect {
                handleCharacteristicData(it)
            }
        }
    }

    /**
     * Each callback is isolated with its own try/catch, so one failing listener is logged and
     * recorded without stopping the rest from hearing about DISCONNECTING.
     */
    private fun notifyDisconnecting(unleashed: UnleashedDevice) {
        for (cb in getCallbacks()) {
            try {
                cb.onStateChanged(unleashed, ConnectionState.DISCONNECTING)
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
                e.printStackTrace()
                getCrashlyticsManager().recordException(e)
            }
        }
    }

    /**
     * Returns the stored version when one exists. Otherwise it builds an unstored placeholder:
     * (-1,-1) while disconnected, (-1,-1) while a subscription to an advertised version
     * characteristic is pending, and (1,0) when the device does not advertise that characteristic.
     * readAll treats major -1 as "not yet known".
     */
    private fun resolveProtocolVersion(): BleProtocolVersionContainer {
        var version =
            getContainer(BleProtocolVersionContainer.getBleProtocolVersionType()) as BleProtocolVersionContainer?
        if (version == null) {
            when {
                getConnectionState() == ConnectionState.DISCONNECTED -> {
                    version = BleProtocolVersionContainer(-1, -1)
                }
                getServiceUuids().contains(
                    BleCharacteristicResolver.resolveDetails(
                        BleProtocolVersionContainer.getBleProtocolVersionType()
                    ).uuid
                ) -> {
                    // Subscribes only once per connection. Repeated getStatus calls during
                    // initialization keep returning the placeholder without queuing another
                    // subscription.
                    if (!versionRequested) {
                        subscribeToProtocolVersion()
                        versionRequested = true
                    }
                    version = BleProtocolVersionContainer(-1, -1)
                }
                else -> version = BleProtocolVersionContainer(1, 0)
            }
        }
        return version
    }

    /**
     * Central dispatch for parsed data. Type-specific branches may adjust state or replace the
     * container. The protocol version branch returns early. Every other non-null result falls
     * through to the shared store-and-notify step at the end.
     */
    private fun handleCharacteristicData(data: CharacteristicData) {
        var container: ProtocolContainer? = containerParser.parseCharacteristic(data, this)
        when (container) {
            is BleProtocolVersionContainer -> {
                // A version of exactly -1.-1 coming from the device is treated as invalid, and the
                // Bluetooth adapter is turned off.
                if (container.major == -1 && container.minor == -1) {
                    Timber.e(
                        getDescription() + " invalid BleProtocolVersion " + container
                    )
                    bluetoothManager.adapter.disable()
                } else if (container != getContainer(BleProtocolVersionContainer.getBleProtocolVersionType())) {
                    Timber.d(
                        "got new bleversion container, " + container + " - " + getContainer(BleProtocolVersionContainer.getBleProtocolVersionType())
                    )
                    versionRequested = false
                    // Versions whose combined value is below 769 lose LONG_EXPOSURE_MIRROR_UP.
                    if (container.getCombinedValue() < 769) {
                        setFeatures(getFeatures().filter { it != Feature.LONG_EXPOSURE_MIRROR_UP })
                    } else {
                        container.major
                    }
                    // The version is stored before readAll runs, so getStatus returns it instead
                    // of a placeholder, and readAll can pass its major != -1 check.
                    addCameraContainer(container)
                    // older protocols don't report their feature flags, so a default set is fed in
                    if (container.major < 4) {
                        // The synthetic feature-flags container is fed back through this same
                        // method, so it is stored and notified exactly like data read from the
                        // device.
                        val cont = containerBuilder.build(
                            FeatureFlagsContainer.containerType,
                            listOf(1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0)
                        )
                        handleCharacteristicData(cont)
                    }
                    // readAll and requestPendingReads run here because they were deferred while
                    // the version was unknown or its subscription was pending.
                    readAll()
                    requestPendingReads()
                    notifyCallbacks(container)
                }
                return
            }
            is UnleashedModelNumberContainer -> {
                // The container still reaches the shared store step below either way. This check
                // only decides whether the model change is persisted.
                if (getModelName().equals(
                        "unknown",
                        ignoreCase = true
                    )
                ) {
                    addCameraContainer(container)
                    onExposureUpdated()
                }
            }
            is FwVersionContainer2 -> {
                // Persists when the firmware was unknown or its formatted version differs from the
                // current one. For example, going from "unknown" to a real version triggers a
                // save.
                if (getFirmwareVersion().equals("unknown", ignoreCase = true) || !getFirmwareVersion().equals(container.formatVersions(), ignoreCase = true)) {
                    addCameraContainer(container)
                    onExposureUpdated()
                }
                // Gates the long-exposure feature on the nordic version. Version 1.3 removes it,
                // while 1.4 or 2.0 adds it if missing. Note that 0.5 also removes it, because
                // major <= 1 and minor < 4 both hold.
                if (container.nordicVersion.major <= 1 && container.nordicVersion
                    .minor < 4
                ) {
                    setFeatures(getFeatures().filter { it != Feature.LONG_EXPOSURE_MIRROR_UP })
                } else if (!getFeatures().contains(Feature.LONG_EXPOSURE_MIRROR_UP)) {
                    setFeatures(getFeatures() + listOf(Feature.LONG_EXPOSURE_MIRROR_UP))
                }
                // While the peer link is active, receiving the firmware version is what starts the
                // bulk read and notification setup.
                if (isDemoMode()) {
                    readAll()
                    requestPendingReads()
                }
            }
            is AccessoryStateContainer -> {
                // The reported accessory map replaces the current one, with names already known
                // locally kept (see updateAccessories).
                val accessories: Map<Int, Accessory> = container.accessories
                updateAccessories(accessories)
            }
            is AccessoryRegisterContainer -> {
                // A registration carries only an id and a name, so type is set to -1. addAccessory
                // keeps an existing entry and updates only its name.
                addAccessory(
                    Accessory(
                        id = container.id,
                        type = -1,
                        name = container.name
                    )
                )
            }
            is TransferMetadataContainer -> {
                // The handler's return value replaces the container. If it returns null, nothing
                // is stored or notified for this metadata.
                container = payloadHandler.handleMetadata(
                    container,
                    this,
                    { c: ProtocolContainer -> this.notifyCallbacks(c) },
                    { c: ProtocolContainer -> this.onCancelExistingPayloadContainer(c) })
            }
            is TransferPayloadContainer -> {
                // Cancel-then-start resets the watchdog on each chunk. A completed payload leaves
                // it stopped, so no timeout fires after completion.
                payloadTimeout.cancel()
                if (!container.isCompleted()) payloadTimeout.start()
            }
        }
        if (container != null) {
            addCameraContainer(container)
            notifyCallbacks(container)
        }
    }

    /**
     * Restarts the payload watchdog so a replaced transfer gets a fresh timeout window. The
     * container argument itself is not used.
     */
    private fun onCancelExistingPayloadContainer(container: ProtocolContainer) {
        payloadTimeout.cancel()
        payloadTimeout.start()
    }

    /**
     * Merges a single accessory into a copy of the current map. An existing entry keeps all its
     * fields except the name, while a new id is inserted as given. The result is then persisted.
     */
    private fun addAccessory(accessory: Accessory) {
        Timber.d("Adding Accessory (%s) to Unleashed model", accessory.toString())
        val newAcc: MutableMap<Int, Accessory> = getCharacteristics().toMutableMap()
        val other = if (getCharacteristics().containsKey(accessory.id)) {
            val existing: Accessory = newAcc[accessory.id]!!
            existing.copy(name = accessory.name)
        } else {
            accessory
        }
        newAcc[accessory.id] = other
        setCharacteristics(newAcc)
        onExposureUpdated()
    }

    /**
     * True only when a peer device exists and pendingState (the state tracked for the peer link in
     * disconnectFrom) is not CONNECTING, DISCONNECTED or DISCONNECTING. Most methods use it to
     * pick the peer device as their target instead of the main device.
     */
    override fun isDemoMode(): Boolean =
        getPeerDevice() != null && pendingState != ConnectionState.CONNECTING && pendingState != ConnectionState.DISCONNECTED && pendingState != ConnectionState.DISCONNECTING

    /**
     * Requires a peer device. The !! throws if none was set.
     */
    val bootloaderDevice: BluetoothDevice
        get() = getPeerDevice()!!

    /**
     * Last entity saved or restored through setEntity. onExposureUpdated merges into it so stored
     * model and firmware values survive while the live ones are unknown.
     */
    private var persistedEntity: Camera? = null

    /**
     * Peer mode: when connected, it sends the full read bundle; otherwise it reads only the
     * firmware version, through onContainerUpdated. Normal mode: it reads only during INITIALIZING
     * or CONNECTED with known service UUIDs, a real protocol version, no pending version
     * subscription, and needsRead still set.
     */
    private fun readAll() {
        if (isDemoMode()) {
            if (isConnected()) {
                Timber.i("readAll -> from bootloader remote")
                val actions = GattOperationFactory.createReadOperations(this, this)
                runBleAction {
                    bleClient.sendBundle(actions)
                }
            } else {
                Timber.d("Bootloader read -> FW container")
                onContainerUpdated(ResourceKey.DfuKey.FWVersion)
            }
        } else if ((getConnectionState() == ConnectionState.INITIALIZING || getConnectionState() == ConnectionState.CONNECTED) && getServiceUuids().size > 0) {
            // getStatus can itself start the version subscription. That sets versionRequested, and
            // the check on the next line then skips the reads.
            val version: BleProtocolVersionContainer = getStatus()
            if (version.major != -1 && !versionRequested && needsRead) {
                Timber.i("readAll -> from remote")
                val actions = GattOperationFactory.createProtocolOperations(this, this, version)
                runBleAction {
                    bleClient.sendBundle(actions)
                }
                // Cleared right after queuing, so later calls during the same connection do
                // nothing until updateState re-arms it.
                needsRead = false
            }
        }
    }

    /**
     * Runs the block on the IO dispatcher and returns immediately. Exceptions are logged and
     * recorded rather than rethrown, so callers never see BLE failures. Each call launches its own
     * coroutine, so this method imposes no ordering between two calls.
     */
    private fun runBleAction(block: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                Timber.e(e)
                getCrashlyticsManager().recordException(e)
            }
        }
    }

    private fun requestPendingReads() {
        // Peer mode subscribes to the core notifications only. Normal mode picks the optional set
        // from the protocol version and the auto-connect setting. readAllQueued keeps this to one
        // bundle per connection.
        if (isConnected() && !readAllQueued) {
            val b = if (isDemoMode()) GattOperationFactory.createCoreNotifyOperations(this) else
            GattOperationFactory.createOptionalNotifyOperations(
                this, getStatus(), isAutoConnect()
            )
            runBleAction {
                bleClient.sendBundle(b)
            }
            readAllQueued = true
        }
    }

    /**
     * Builds the notify operation on the Default dispatcher, then hands it to runBleAction as a
     * single-operation bundle.
     */
    private fun subscribeToProtocolVersion() {
        GlobalScope.launch(Dispatchers.Default) {
            val o = GattOperationFactory.createNotifyOperation(
                this@UnleashedDevice,
                object : CharacteristicListener {
                    override fun onNotificationState(unleashed: Unleashed, serviceUUID: UUID, uuid: UUID, status: Int) {
                        // A notification-state status of 3 for the version subscription is logged
                        // and answered by turning the Bluetooth adapter off.
                        if (status == 3) {
                            Timber.e("Subscribing to BleProtocolVersion is not allowed")
                            bluetoothManager.adapter.disable()
                        }
                    }
                })
            runBleAction {
                bleClient.sendBundle(GattState(listOf(o)))
            }
        }
    }

    /**
     * The incoming map decides which ids exist, and ids absent from it are dropped. Names come
     * from the current map when it already knows an id. For example, if the current map is
     * {2:"Flash A"} and the incoming one is {2,5}, id 2 keeps "Flash A" and id 5 keeps its
     * reported name.
     */
    private fun updateAccessories(accessories: Map<Int, Accessory>) {
        Timber.d("Updating Unleashed model Accessories")
        val newList: MutableMap<Int, Accessory> = accessories.toMutableMap()
        for (acc in newList.values.toList()) {
            val acs = getCharacteristics()[acc.id]
            if (acs != null) newList[acc.id] = acc.copy(name = acs.name)
        }
        setCharacteristics(newList)
        onExposureUpdated()
    }

    /**
     * The flag makes the next CONNECTED, SERVICE_DISCOVERY or INITIALIZING event in
     * onDeviceConnected refresh services instead of the normal initialization.
     */
    fun resetAndConnectTo(setAutoConnect: Boolean) {
        resetRequested = true
        connectTo(setAutoConnect)
    }

    /**
     * Requires the main device to be set. The !! throws otherwise.
     */
    fun getDevice2(): BluetoothDevice {
        return getDevice()!!
    }

    /**
     * Does nothing when there is no main device. The connector's queue for this instance is
     * released first, then the notification enable is queued ahead of the single-byte write, so
     * both run in that order after the queued operations are dropped.
     */
    fun goToBootloader() {
        val device = getDevice() ?: return
        bleClient.release(this)
        Timber.d("cleared the operation queue due to goToBootloader request")
        bleClient.enqueue(
            SetNotificationOperation(
                this,
                device,
                BleUuids.dfuService,
                BleUuids.proprietary8ec90003,
                BleUuids.clientConfigUuid
            )
        )
        val toBootloader = byteArrayOf(0x01)
        bleClient.enqueue(
            WriteCharacteristicOperation(
                this,
                device,
                BleUuids.dfuService,
                BleUuids.proprietary8ec90003,
                toBootloader
            )
        )
    }

    /**
     * && binds tighter than ||. Bulb mode is therefore either a program-mode value code of 68, or
     * a shutter-speed container that the table manager reports as having the "bulb" meta value.
     * The shutter container may be null here.
     */
    fun isBulbModeActive(): Boolean {
        val programModeContainer = getContainer(ResourceKey.CameraSettingKey.ProgramMode) as CameraSettingContainer?
        val shutterSpeedContainer = getContainer(ResourceKey.CameraSettingKey.ShutterSpeed) as CameraSettingContainer?
        return programModeContainer != null && programModeContainer.currentValue.valueCode == 68 || getTableManager().hasMetaValue(shutterSpeedContainer, "bulb")
    }

    /**
     * The pair characteristic is built with tele first and wide second, then written through
     * sendCommand, which skips it if the characteristic is not advertised.
     */
    override fun onExposureChanged(wide: Int, tele: Int) {
        sendCommand(ContainerCharacteristicParser.createPairCharacteristic(tele, wide))
    }

    override fun onModeChanged(mode: Int) {
        sendCommand(ContainerCharacteristicParser.createSingleCharacteristic(mode))
    }

    /**
     * Persists the current state to local storage. Without databaseReady it only logs and leaves
     * persistPending set. Otherwise it merges into persistedEntity, or into a new Camera keyed by
     * address and serial number, saves asynchronously, and updates persistedEntity at once.
     */
    override fun onExposureUpdated() {
        persistPending = true
        if(!databaseReady) {
            Timber.e("Persist (%s): waiting for database callback!", name)
            return
        }
        val existing = persistedEntity ?: Camera(getAddress(), getSerialNumber())
        // A stored model wins unless it is missing or "unknown". For example, stored "X1" is kept
        // even if the live model differs, while stored "unknown" is replaced by getModelName().
        val model =
            if (existing.model != null && !existing.model.equalsIgnoreCase("unknown")) existing.model else getModelName()
        // A stored firmware is kept only when the live firmware is "unknown". Any known live
        // version overwrites it.
        val firmware =
            if (existing.firmware != null && getFirmwareVersion().equalsIgnoreCase("unknown")) existing.firmware else getFirmwareVersion()
        val replica = existing.copy(
            name = name,
            autoConnect = isAutoConnect(),
            enabled = isActive(),
            model = model,
            firmware = firmware,
            accessories = getCharacteristics().values.map { AccessoryMapper.toEntity(it) },
            lastConnectionTime = getShutterOpenTimestampMs(),
            currentIndex = getCurrentIndex(),
            features = getFeatures().map { it.getValue() }
        )
        Timber.d("persisting %s", replica.toString())
        // The save runs in a fire-and-forget coroutine, while persistedEntity is updated
        // synchronously. Later merges therefore see this replica even before the save completes.
        GlobalScope.launch {
            unleashedStore.save(replica)
        }
        persistPending = false
        persistedEntity = replica
    }

    /**
     * Queues a single read of the characteristic that maps to the key, on the peer when the peer
     * link is active. It skips keys whose characteristic is not advertised and keys whose
     * characteristic carries an identifier, which cannot be read. A missing version is passed on
     * as null.
     */
    override fun onContainerUpdated(containerType: ResourceKey) {
        val device = (if (isDemoMode()) getPeerDevice() else getDevice()) ?: return
        val version =
            getContainer(BleProtocolVersionContainer.getBleProtocolVersionType()) as BleProtocolVersionContainer?
        val type = BleCharacteristicResolver.resolveDetails(containerType, version)
        if (!getServiceUuids().contains(type.uuid)) return
        if (type.identifier != null) {
            Timber.e("Can't read $containerType -> chars with identifiers don't support reading.")
            return
        }

        val operation = ReadCharacteristicOperation(
            this,
            device,
            type.serviceUUID,
            type.uuid,
            this
        )
        val bundle = GattState(listOf(operation))
        runBleAction {
            bleClient.sendBundle(bundle)
        }
    }

    /**
     * true targets the peer device, and only when its link is down or going down. false or null
     * targets the main device, and only when the instance is active and its link is down or going
     * down. Otherwise it just logs.
     */
    fun connectIfAllowed(allowed: Boolean?) {
        if (true == allowed) {
            if (pendingState == ConnectionState.DISCONNECTED || pendingState == ConnectionState.DISCONNECTING) {
                getPeerDevice()?.let { target ->
                    runBleAction {
                        bleClient.connect(
                            this@UnleashedDevice,
                            target,
                            this@UnleashedDevice
                        )
                    }
                }
            }
        } else if (isActive()) {
            if (getConnectionState() == ConnectionState.DISCONNECTED || getConnectionState() == ConnectionState.DISCONNECTING) {
                getDevice()?.let { target ->
                    runBleAction {
                        bleClient.connect(
                            this@UnleashedDevice,
                            target,
                            this@UnleashedDevice
                        )
                    }
                }
            }
        } else {
            Timber.e("$name: trying to connect to a disabled unleashed. Called from ${caller(5)}")
        }
    }

    /**
     * Only acts while the peer link is active. It releases queued operations, reduces the cache to
     * device info, queues the notification enable and a one-byte write to a different
     * characteristic than goToBootloader uses, then requests a reset and rediscovery. It does not
     * suspend on the BLE work itself.
     */
    override suspend fun awaitInitialization() {
        if (!isDemoMode()) return
        val device = getPeerDevice() ?: return
        bleClient.release(this)
        requestDeviceInfo()
        bleClient.enqueue(
            SetNotificationOperation(
                this,
                device,
                BleUuids.dfuService,
                BleUuids.proprietary8ec90003,
                BleUuids.clientConfigUuid
            )
        )
        val toBootloader = byteArrayOf(0x20.toByte())
        bleClient.enqueue(
            WriteCharacteristicOperation(
                this,
                device,
                BleUuids.dfuService,
                BleUuids.proprietary8ec90001,
                toBootloader
            )
        )
        resetAndConnectTo(false)
    }

    /**
     * Events for other addresses are ignored. Work happens only when updateState reports the
     * change was accepted, and the callbacks are told about it at the end on the UI thread.
     */
    override fun onDeviceConnected(
        unleashed: Unleashed,
        device: BluetoothDevice,
        connectionState: ConnectionState,
        supportedCharacteristics: HashSet<UUID>
    ) {
        if (!unleashed.getAddress()
                .equals(getAddress(), ignoreCase = true)
        ) return
        Timber.i(unleashed.name + ": onConnectionStateChanged " + connectionState)
        if (updateState(
                connectionState,
                device
            )
        ) {
            if (resetRequested && (connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.SERVICE_DISCOVERY || connectionState == ConnectionState.INITIALIZING)) {
                refreshServices()
                resetRequested = false
            } else if (connectionState == ConnectionState.INITIALIZING) {
                // The UUID set is cleared first, so an event with no supported characteristics
                // leaves it empty. readAll and sendCommand then do nothing.
                setServiceUuids(emptySet())
                if (supportedCharacteristics.isNotEmpty()) {
                    setServiceUuids(supportedCharacteristics)
                }
                // An inactive instance is disconnected as soon as it initializes, before any
                // version resolution or reads.
                if (!isActive()) {
                    disconnect()
                    return
                }
                // Called for its side effect: it may start the version subscription, which sets
                // versionRequested.
                resolveProtocolVersion()
                val clock = EpochTimestamp()
                val timestamp = clock.toBytes()
                    .map(Byte::unsignedByteValue)
                // The device clock is set from the current epoch timestamp, with each byte
                // converted through unsignedByteValue.
                sendContainerData(ResourceKey.SystemActionKey.SetClock, timestamp)
                // While the version subscription is pending, only an event from the peer device
                // continues to reads. The main device's reads wait for the version container in
                // handleCharacteristicData.
                if (versionRequested) {
                    if (device.address == getPeerDevice()?.address) {
                        readAll()
                        requestPendingReads()
                    }
                } else {
                    readAll()
                    requestPendingReads()
                }
            } else if (connectionState == ConnectionState.CONNECTED) {
                if (!isActive()) {
                    disconnect()
                }
            } else {
                // On DISCONNECTED the cache is reduced to device info and the UUIDs are cleared.
                // Any other state except DISCONNECTING disconnects an inactive instance. Both
                // per-connection flags reset, so the next connection subscribes and queues again.
                if (connectionState == ConnectionState.DISCONNECTED) {
                    requestDeviceInfo()
                    setServiceUuids(emptySet())
                } else if (connectionState != ConnectionState.DISCONNECTING && !isActive()) {
                    disconnect()
                }
                versionRequested = false
                readAllQueued = false
            }

            UiThreadExecutor.getInstance().post {
                // Iterates over a snapshot of the callbacks so a callback that registers or
                // removes listeners does not disturb the loop. Each failure is logged and recorded
                // on its own.
                for (cb in getCallbacks().toList()) {
                    try {
                        cb.onStateChanged(unleashed, connectionState)
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                        getCrashlyticsManager().recordException(e)
                    }
                }
            }
        }
    }

    /**
     * Only acts when connected. It targets the peer when demo is true or the peer link is active.
     * Once the refresh completes, it disconnects from the same endpoint, so a refresh always ends
     * that connection.
     */
    override fun refreshServices(demo: Boolean?) {
        if (isConnected()) {
            val details = (if (demo == true || isDemoMode()) getPeerDevice() else getDevice()) ?: return
            val operation =
                RefreshOperation(this, details) {
                    Timber.d("servicesRefreshed ${getSerialNumber()}")
                    this.disconnectFrom(demo)
                }
            runBleAction {
                bleClient.enqueue(operation)
            }
        }
    }

    /**
     * Applies a stored entity only when its address matches, ignoring case. Otherwise it only
     * logs. serialNumRetrieved is true when the live firmware version is known, and modelRetrieved
     * when the live model is known.
     */
    fun setEntity(entity: Camera) {
        if (getAddress().equals(entity.address, ignoreCase = true)) {
            persistedEntity = entity
            val serialNumRetrieved = !getFirmwareVersion().equals("unknown", ignoreCase = true)
            val modelRetrieved = !getModelName().equals("unknown", ignoreCase = true)
            // Persists right away when the live device knows a firmware or model that the stored
            // entity lacks. persistedEntity is already set above, so the merge starts from this
            // entity.
            if ((entity.firmware == null || entity.firmware.equals(
                    "unknown",
                    ignoreCase = true
                )) && serialNumRetrieved
                || (entity.model == null || entity.model
                    .equals("unknown", ignoreCase = true)) && modelRetrieved
            ) {
                onExposureUpdated()
            }
            // Stored model and firmware fill in only what the live device does not know yet. They
            // are pushed as containers and notified, so listeners update just as they do for
            // device data.
            if (entity.model != null && !modelRetrieved) {
                if (!entity.model.equals("unknown", ignoreCase = true)) {
                    val unleashedModel =
                        UnleashedModelNumberContainer(
                                entity.model!!
                            )
                    addCameraContainer(unleashedModel)
                    notifyCallbacks(unleashedModel)
                }
            } else if (entity.model == null) {
                Timber.e("setUnleashedEntity: ${getSerialNumber()} model from entity null")
            }
            if (entity.firmware != null && !serialNumRetrieved) {
                if (!entity.firmware.equals("unknown", ignoreCase = true)) {
                    val firmware: ProtocolContainer = containerFactory2.parseEntityVersion(entity.firmware!!)
                    addCameraContainer(firmware)
                    notifyCallbacks(firmware)
                } else {
                    Timber.e("setUnleashedEntity: serialNumber entity firmware " + entity.firmware)
                }
            } else if (entity.firmware == null) {
                Timber.e("setUnleashedEntity: ${getSerialNumber()} firmware from entity null")
            }
            // Stored accessories are restored only when no accessories are known yet, keyed by id,
            // so live data is never overwritten.
            if (entity.accessories.isNotEmpty() && getCharacteristics().isEmpty()) {
                val accessories = entity.accessories
                    .map { AccessoryMapper.toAccessory(it) }
                    .associateBy { it.id }
                setCharacteristics(accessories)
                Timber.d("Restored accessories for Unleashed ${getAddress()}:\n${getCharacteristics()}")
            }
            // Active state, last connection time and auto-connect always come from the entity.
            setActive(entity.enabled)
            setShutterOpenTimestampMs(entity.lastConnectionTime)
            setAutoConnect(entity.autoConnect)
        } else {
            Timber.e("setUnleashedEntity $entity for unleashed ${getAddress()}")
        }
    }

    override fun onCharacteristicChanged(
        unleashed: Unleashed,
        characteristicData: CharacteristicData
    ) {
        // The connector shares one listener list, so data for other addresses is dropped here.
        if (!unleashed.getAddress().equals(getAddress(), ignoreCase = true)) return
        handleCharacteristicData(characteristicData)
    }

    fun refreshAppState() {
        // When connected, it sends AppState value 4. When not connected but active, it starts
        // discovery instead.
        if (isConnected()) {
            sendContainerValue(ResourceKey.AppSettingKey.AppState, 4)
        } else if (isActive()) {
            connectTo(false)
        }
    }

    override fun resetState() {
        Timber.d("Starting accessory scan")
        // Asks the device to scan for accessories by sending AccessoriesScan with value 1.
        sendContainerValue(ResourceKey.SystemActionKey.AccessoriesScan, 1)
    }

    /**
     * Does not connect directly: an active instance starts device discovery with argument 10
     * through the search manager, and an inactive one only logs with the caller.
     */
    override fun connectTo(
        setAutoConnect: Boolean?
    ) {
        if (isActive()) {
            connectionController.startDiscovery(10)
        } else {
            Timber.e("$name: trying to connect to a disabled unleashed. Called from ${caller(5)}")
        }
    }

    /**
     * Compares against pendingState when the device passes isAddress, and against the main
     * connection state otherwise. Leaving DISCONNECTED re-arms needsRead. For example, a
     * DISCONNECTED to INITIALIZING transition allows one readAll. The base class decides whether
     * the change is accepted.
     */
    override fun updateState(newState: ConnectionState, device: BluetoothDevice): Boolean {
        if (device.isAddress()) {
            if (newState != pendingState && pendingState == ConnectionState.DISCONNECTED) {
                needsRead = true
            }
        } else if (newState != getConnectionState() && getConnectionState() == ConnectionState.DISCONNECTED) {
            needsRead = true
        }
        return super.updateState(newState, device)
    }

    override fun disconnectFrom(demo: Boolean?) {
        // null means follow the current mode, so it targets the peer only when the peer link is
        // active. true forces the peer, and false forces the main device.
        val toPeer = demo == true || (demo == null && isDemoMode())
        val (device, state) = if (!toPeer) {
            getDevice() to getConnectionState()
        } else {
            getPeerDevice() to pendingState
        }
        if (device == null) return
        // The disconnect is always sent when the device exists, even if the link already looks
        // down. The local bookkeeping below runs only when it was not.
        runBleAction {
            bleClient.disconnect(
                this@UnleashedDevice,
                device,
                this@UnleashedDevice
            )
        }
        // The peer's state lives in pendingState and the main device's in connectionState. Either
        // becomes DISCONNECTING, the cache is reduced to device info, and listeners are notified
        // on the UI thread.
        if (state != ConnectionState.DISCONNECTED && state != ConnectionState.DISCONNECTING) {
            if (toPeer) {
                pendingState = ConnectionState.DISCONNECTING
            } else {
                setConnectionState(ConnectionState.DISCONNECTING)
            }
            requestDeviceInfo()
            UiThreadExecutor.getInstance().post {
                notifyDisconnecting(this@UnleashedDevice)
            }
        }
    }

    /**
     * Not a pure getter: it may subscribe to the version characteristic and set versionRequested.
     */
    override fun getStatus(): BleProtocolVersionContainer = resolveProtocolVersion()

    override fun isInitialized(): Boolean {
        // Initialized only when the firmware update manager's comparison returns exactly 1.
        return statusReader.compareDeviceVersion(this) == 1
    }

    /**
     * Writes to the peer while the peer link is active, otherwise to the main device. The write is
     * skipped with a warning when no device exists or the characteristic's UUID is not among the
     * advertised service UUIDs.
     */
    override fun sendCommand(characteristicData: CharacteristicData) {
        val device = if (isDemoMode()) getPeerDevice() else getDevice()
        if (device == null || !getServiceUuids().contains(characteristicData.uuid)) {
            Timber.w("returned before writing " + characteristicData + " to " + getDescription() + " ")
            return
        }
        val operation = WriteCharacteristicOperation(
            this,
            device,
            characteristicData.serviceUuid,
            characteristicData.uuid,
            characteristicData.data
        )
        runBleAction {
            bleClient.enqueue(operation)
        }
    }

    companion object {
        /**
         * Numeric identifiers in this list, or any above 10000, count as non-retrocompatible in
         * filterSettings.
         */
        private val SUPPORTED_CODES = listOf(1, 28, 40, 50, 64, 100, 101, 152, 156, 159, 161, 168, 931, 1159, 1429, 2522, 2944, 3166, 3192, 5656, 6914, 7971)

        /**
         * Matching identifiers gain GALLERY and BRACKETING with duplicates removed, and all others
         * lose both. For example, "12345" adds them, while "?" or "42" removes them. Both callers
         * pass the serial number as model.
         */
        private fun filterSettings(model: String, features: List<Feature>): List<Feature> {
            val number = model.toIntOrNull()
            val nonRetrocompatible = (number != null && number > 10000) || number in SUPPORTED_CODES
            return if (nonRetrocompatible) (features + listOf(Feature.GALLERY, Feature.BRACKETING)).distinct() else features.filter { it != Feature.GALLERY && it != Feature.BRACKETING }
        }

        /**
         * Keeps the first 15 characters, the first five octets with separators, and decrements the
         * last octet modulo 256. For example, AA:BB:CC:DD:EE:00 becomes AA:BB:CC:DD:EE:FF. No
         * carry reaches the earlier octets.
         */
        fun normalAddressOf(bootloaderDevice: BluetoothDevice): String {
            return bootloaderDevice.address.substring(0, 15) + String.format(
                "%02X", bootloaderDevice.getAddress()
                    .substring(15).toInt(16) - 1 and 0xFF
            )
        }

        /**
         * The inverse of normalAddressOf: the last octet is incremented modulo 256. For example,
         * ...:EE:FF becomes ...:EE:00, so the two functions round-trip.
         */
        fun bootloaderAddressOf(normalDevice: BluetoothDevice): String {
            return normalDevice.address.substring(0, 15) + String.format(
                "%02X", normalDevice.getAddress()
                    .substring(15).toInt(16) + 1 and 0xFF
            )
        }

        /**
         * Throws IllegalStateException when the connector cannot produce the peer device.
         * databaseReady is set before setEntity, so the persist triggered inside setEntity
         * actually saves.
         */
        fun createFromEntity(
            device: BluetoothDevice,
            unleashedEntity: Camera,
            helper: ManagerRegistry
        ): UnleashedDevice {
            val bootloaderAddress = bootloaderAddressOf(device)
            val bootloaderDevice = helper.bleManager.getRemoteDevice(bootloaderAddress)
                ?: throw IllegalStateException("Can't create bootloader device from address $bootloaderAddress")
            val unleashed = UnleashedDevice(device, bootloaderDevice,
                unleashedEntity.autoConnect, helper.resourcesManager, helper.uiDataProvider, helper.crashlyticsManager, helper.tableManager, helper.bleManager, helper.deviceSearchManager, helper.characteristicParseHelper, helper.transferPayloadHandler, helper.unleashedFwVersionMapper, helper.firmwareUpdateManager, helper.unleashedLocalSource, helper.bluetoothManager, helper.fwVersionMapper)
            unleashedEntity.name?.let { unleashed.name = it }
            unleashed.addCameraContainer(UnleashedSerialNumContainer(unleashedEntity.serialNumber))
            unleashed.databaseReady = true
            // Features are filtered by serial number before setEntity. The entity is then given
            // the union of its stored feature values and the filtered ones, without duplicates.
            unleashed.setFeatures(filterSettings(unleashedEntity.serialNumber, unleashed.getFeatures()))
            unleashed.setEntity(
                unleashedEntity.copy(
                    features = (unleashedEntity.features + unleashed.getFeatures()
                        .map { it.getValue() }).distinct()
                )
            )
            return unleashed
        }

        @JvmStatic
        fun createFromScan(
            foundUnleashed: FoundUnleashed,
            helper: ManagerRegistry
        ): UnleashedDevice {
            // Either endpoint may be the one scanned, and the other one's address is derived from
            // it. Both branches throw IllegalStateException if the derived device cannot be
            // obtained.
            return if (foundUnleashed.isBootloader) {
                // found in bootloader mode, composing the actual device address from the bootloader address
                val bootloaderDevice = foundUnleashed.device
                val address = normalAddressOf(bootloaderDevice)
                val device = helper.bleManager.getRemoteDevice(address)
                    ?: throw IllegalStateException("Can't create normal device from address $address")
                buildFromScan(foundUnleashed, helper, device, bootloaderDevice)
            } else {
                // found in normal mode, composing the bootloader address from the actual device address
                val device = foundUnleashed.device
                val address = bootloaderAddressOf(device)
                val bootloaderDevice = helper.bleManager.getRemoteDevice(address)
                    ?: throw IllegalStateException("Can't create bootloader device from address $address")
                buildFromScan(foundUnleashed, helper, device, bootloaderDevice)
            }
        }

        /**
         * Auto-connect comes from the scan result's isEntagged flag. A missing serial becomes "?",
         * which filterSettings treats as non-numeric, so GALLERY and BRACKETING are removed.
         */
        private fun buildFromScan(
            foundUnleashed: FoundUnleashed,
            helper: ManagerRegistry,
            device: BluetoothDevice,
            bootloaderDevice: BluetoothDevice,
        ): UnleashedDevice {
            val unleashed = UnleashedDevice(
                device, bootloaderDevice,
                foundUnleashed.isEntagged, helper.resourcesManager, helper.uiDataProvider, helper.crashlyticsManager, helper.tableManager, helper.bleManager, helper.deviceSearchManager, helper.characteristicParseHelper, helper.transferPayloadHandler, helper.unleashedFwVersionMapper, helper.firmwareUpdateManager, helper.unleashedLocalSource, helper.bluetoothManager, helper.fwVersionMapper
            )
            unleashed.name = foundUnleashed.deviceAdvertisementName
            val serialNumber =
                foundUnleashed.deviceSerial ?: "?"
            // No persistedEntity is set here, so the first persist creates a new Camera from the
            // address and serial number.
            unleashed.databaseReady = true
            unleashed.setFeatures(filterSettings(serialNumber, unleashed.getFeatures()))
            unleashed.addCameraContainer(UnleashedSerialNumContainer(serialNumber))
            return unleashed
        }
    }
}
