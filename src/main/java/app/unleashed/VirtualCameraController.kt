/*
 * Simulates a connected camera that has no link to open: settings come from a default catalog, and
 * each write is turned into a container here rather than sent on. connect3 seeds the container
 * store from the catalog and derives the long exposure setting and the day and night limits for
 * shutter speed, ISO and aperture, reporting each one to callbacks. After that, sendCommand passes
 * each write through the virtual writer and recomputes whatever limits or long exposure depend on
 * the changed value. It then stores the result and announces it. connect3 has to run before any
 * sendCommand, because both read back containers that connect3 stores.
 */
package app.unleashed

import app.ble.parse.VirtualWriter
import app.camera.model.CameraIconGlyphs
import app.camera.settings.CameraSettingsProvider
import app.camera3.BleProtocolVersionContainer
import app.camera3.CameraSettingContainer
import app.device.decode.BaseSettingMapper
import app.device.decode.ParameterMapper
import app.device.decode.ValueFactory
import app.devices.ResourceProvider
import app.settings2.Accessory
import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.SettingValue
import app.settings2.UserError
import bluetooth.CharacteristicData
import bluetooth.ConnectionState
import camera.settings2.CameraSettingsCatalog
import app.crashlytics.CrashlyticsManager
import table.EncodingTableManager

class VirtualCameraController(uiDataProvider: CameraSettingsProvider,
                              resourcesManager: ResourceProvider,
                              tableManager: EncodingTableManager,
                              crashlyticsManager: CrashlyticsManager,
                              private val characteristicVirtualWriteHelper: VirtualWriter,
                              private val cameraSettingMapper: ParameterMapper,
                              private val virtualDefaultHelper: CameraSettingsCatalog,
                              private val settingValueMapper: ValueFactory):
    Unleashed(uiDataProvider, resourcesManager, tableManager, crashlyticsManager) {

    /**
     * Read once at construction; getModelAndName, getModelName and getDescription all end up
     * returning it.
     */
    private val deviceAddress = uiDataProvider.virtualUnleashedName
    private val deviceType = "Virtual"
    private val deviceModel = "Virtual"
    /**
     * Fixed value that getStatus returns unchanged.
     */
    private val imageSize = BleProtocolVersionContainer(255, 255)

    override fun getDescription() : String {
        return getModelName()
    }

    /**
     * A constant, so every instance reports the same address.
     */
    override fun getAddress() : String {
        return "VirtualDeviceAddress"
    }

    override fun getModelAndName(): String {
        return deviceAddress
    }

    override fun getModelName() : String {
        return getModelAndName()
    }

    override fun getFirmwareVersion(): String {
        return deviceType
    }

    override fun getSerialNumber(): String {
        return deviceModel
    }

    override fun isDemoMode(): Boolean {
        return false
    }

    /**
     * Stays false even after connect3, while getState always reports CONNECTED.
     */
    override fun isInitialized(): Boolean {
        return false
    }

    override fun getState(): ConnectionState {
        return ConnectionState.CONNECTED
    }

    /**
     * Does nothing when no container is stored for the key; otherwise every callback hears of it
     * through onContainerAdded, so an update looks the same as an addition.
     */
    override fun onContainerUpdated(containerType: ResourceKey) {
        val container = getContainer(containerType) ?: return
        getCallbacks().forEach { callback ->
            callback.onContainerAdded(this, container) }
    }

    override fun getStatus(): BleProtocolVersionContainer {
        return imageSize
    }

    /**
     * Returns at once, because there is no handshake to wait for.
     */
    override suspend fun awaitInitialization() {

    }

    /**
     * The order matters: containers must be stored before the long exposure and limit steps read
     * them back.
     */
    fun connect3() {
        super.setActive(true)
        setConnectionState(ConnectionState.CONNECTED)

        // Appends the long exposure mirror-up feature to whatever features are already set.
        super.setFeatures(getFeatures() + listOf(Feature.LONG_EXPOSURE_MIRROR_UP))

        super.setCharacteristics(buildVirtualAccessories())

        // Seeds the store with every catalog default and notifies for each one before the steps
        // below read these containers.
        virtualDefaultHelper.settingsByType.forEach { requestValues ->
            addCameraContainer(requestValues.value)
            notifyCallbacks(requestValues.value)
        }

        // Runs after seeding, so the shutter speed it checks for bulb is already stored.
        applyShutterSpeed()

        // These casts throw if the catalog lacked one of the three settings.
        val shutterSpeed = getContainer(CameraSettingKey.ShutterSpeed) as CameraSettingContainer
        applyShutterSpeedLimits(shutterSpeed)

        val iso = getContainer(CameraSettingKey.Iso) as CameraSettingContainer
        applyIsoLimits(iso)

        val aperture = getContainer(CameraSettingKey.Aperture) as CameraSettingContainer
        applyApertureLimits(aperture)
    }

    /**
     * Worked example: with an aperture code of 5, catalog day-limit codes 2, 4 and 6, and a stored
     * day limit of 6, the allowed values become 2 and 4. Because 6 is above 5, the current value
     * becomes 2.
     */
    private fun applyApertureLimits(container: CameraSettingContainer) {
        applyLimit(
            key = CameraSettingKey.DayApertureLimit,
            filter = { value -> value.valueCode <= container.currentValue.valueCode },
            limit = { currentValue, newAllowedValues ->
                currentValue.takeIf { value ->
                    value.valueCode <= container.currentValue.valueCode
                } ?: newAllowedValues.firstOrNull()
                ?: settingValueMapper.createIcon(CameraIconGlyphs.ApertureNotAvailable)
            }
        )

        applyLimit(
            key = CameraSettingKey.NightApertureLimit,
            filter = { value -> value.valueCode >= container.currentValue.valueCode },
            limit = { currentValue, newAllowedValues ->
                currentValue.takeIf { value ->
                    value.valueCode >= container.currentValue.valueCode
                } ?: newAllowedValues.firstOrNull()
                ?: settingValueMapper.createIcon(CameraIconGlyphs.ApertureNotAvailable)
            }
        )
    }

    /**
     * Follows the same pattern as aperture, but the night ISO limit falls back to the last allowed
     * value instead of the first.
     */
    private fun applyIsoLimits(container: CameraSettingContainer) {
        applyLimit(
            key = CameraSettingKey.DayISOLimit,
            filter = { value -> value.valueCode <= container.currentValue.valueCode },
            limit = { currentValue, newAllowedValues ->
                currentValue.takeIf { value ->
                    value.valueCode <= container.currentValue.valueCode
                } ?: newAllowedValues.firstOrNull()
                ?: settingValueMapper.createIcon(CameraIconGlyphs.IsoNotAvailable)
            }
        )

        applyLimit(
            key = CameraSettingKey.NightISOLimit,
            filter = { value -> value.valueCode >= container.currentValue.valueCode },
            limit = { currentValue, newAllowedValues ->
                currentValue.takeIf { value ->
                    value.valueCode >= container.currentValue.valueCode
                } ?: newAllowedValues.lastOrNull()
                ?: settingValueMapper.createIcon(CameraIconGlyphs.IsoNotAvailable)
            }
        )
    }

    /**
     * The directions are the reverse of aperture: the day shutter speed limit keeps codes at or
     * above the current shutter speed, and the night limit keeps codes at or below it.
     */
    private fun applyShutterSpeedLimits(container: CameraSettingContainer) {
        applyLimit(
            key = CameraSettingKey.DayShutterSpeedLimit,
            filter = { value -> value.valueCode >= container.currentValue.valueCode },
            limit = { currentValue, newAllowedValues ->
                currentValue.takeIf { value ->
                    value.valueCode >= container.currentValue.valueCode
                } ?: newAllowedValues.firstOrNull()
                ?: settingValueMapper.createIcon(CameraIconGlyphs.ShutterSpeedNotAvailable)
            }
        )

        applyLimit(
            key = CameraSettingKey.NightShutterSpeedLimit,
            filter = { value -> value.valueCode <= container.currentValue.valueCode },
            limit = { currentValue, newAllowedValues ->
                currentValue.takeIf { value ->
                    value.valueCode <= container.currentValue.valueCode
                } ?: newAllowedValues.firstOrNull()
                ?: settingValueMapper.createIcon(CameraIconGlyphs.ShutterSpeedNotAvailable)
            }
        )
    }

    // Narrows a limit setting to the default values that pass the filter and picks its current value.
    private fun applyLimit(
        key: ResourceKey,
        filter: (SettingValue) -> Boolean,
        limit: (SettingValue, List<SettingValue>) -> SettingValue
    ) {
        // Both casts throw when the key is missing from the store or from the catalog. The
        // candidate values come from the catalog's allowed values, not from the stored limit's.
        val unleashedContainer = getContainer(key) as CameraSettingContainer
        val virtualContainer = virtualDefaultHelper.findSetting(key) as CameraSettingContainer

        // When nothing passes, the list becomes a single value: the stored current value if it
        // passes anyway, otherwise the not-available icon returned by the limit lambda.
        val filteredValues: List<SettingValue> = virtualContainer.allowedValues.filter(filter)
            .ifEmpty { listOf(limit(unleashedContainer.currentValue, emptyList())) }

        // limit runs a second time, now on the filtered list, so a current value that still passes
        // is kept. Otherwise the first filtered value is picked, or the last one for night ISO.
        val limitedContainer: CameraSettingContainer = unleashedContainer.copy(
            currentValue = limit(unleashedContainer.currentValue, filteredValues),
            allowedValues = filteredValues
        )

        addCameraContainer(limitedContainer)
        notifyCallbacks(limitedContainer)
    }

    /**
     * When the stored shutter speed carries the bulb meta value, long exposure takes the catalog
     * setting with the remembered time. Otherwise the fixed container from buildLongExposureTime
     * replaces it.
     */
    private fun applyShutterSpeed() {
        val shutterSpeed = getContainer(CameraSettingKey.ShutterSpeed) as CameraSettingContainer?
        val newExposureTimeContainer = if (shutterSpeed != null &&
                                           getTableManager().hasMetaValue(shutterSpeed, "bulb")) {
            virtualDefaultHelper.longExposureSetting().copy(currentValue = longExposureTime)
        } else {
            buildLongExposureTime()
        }

        addCameraContainer(newExposureTimeContainer)
        notifyCallbacks(newExposureTimeContainer)
    }

    /**
     * Starts at the catalog's default and changes only when a LongExposureTime write arrives, so
     * the chosen time is used again when shutter speed returns to bulb.
     */
    private var longExposureTime = virtualDefaultHelper.longExposureSetting().currentValue

    private fun buildLongExposureTime(): CameraSettingContainer {
        // Built through the mapper with a fixed value code and an empty range list, ignoring the
        // catalog's long exposure default.
        return cameraSettingMapper.buildContainer(
            type = CameraSettingKey.LongExposureTime,
            value = 0xB6,
            permissions = Permissions(false, false, UserError(null, null, 29), null),
            valueRange = BaseSettingMapper.RangeList()
        )
    }

    private fun handleCharacteristic(characteristicData: CharacteristicData) {
        // writeVirtual turns the write into a container; when it returns null, nothing below is
        // stored or announced.
        val container = characteristicVirtualWriteHelper.writeVirtual(characteristicData, this)

        if (container is CameraSettingContainer) {
            // Limits are recomputed from the incoming value before that value itself is stored;
            // a shutter speed is stored first, so the long exposure judges bulb from it.
            when (container.type) {
                CameraSettingKey.Aperture -> applyApertureLimits(container)
                CameraSettingKey.Iso -> applyIsoLimits(container)
                CameraSettingKey.ShutterSpeed -> {
                    // Stored without notifying here; the notification comes after the switch.
                    addCameraContainer(container)
                    applyShutterSpeed()
                    applyShutterSpeedLimits(container)
                }
                // Only remembered here; the container is stored and announced below like any
                // other.
                CameraSettingKey.LongExposureTime -> longExposureTime = container.currentValue
                else -> {}
            }
        }

        container?.let {
            addCameraContainer(it)
            notifyCallbacks(it)
        }
    }

    /**
     * There is no link to refresh, open or close and no accessory scan to start, so these do nothing.
     */
    override fun refreshServices(value: Boolean?) {

    }

    override fun connectTo(value: Boolean?) {

    }

    override fun disconnectFrom(value: Boolean?) {

    }

    /**
     * Also empty, so containers stored by connect3 stay in place.
     */
    override fun resetState() {

    }

    override fun onExposureChanged(newState: Int, percent: Int) { /* nothing to do here */ }

    override fun onModeChanged(newState: Int) { /* nothing to do here */ }

    override fun onExposureUpdated() { /* nothing to do here */ }

    /**
     * Routes every command to handleCharacteristic, which applies it to the stored containers.
     */
    override fun sendCommand(characteristicData: CharacteristicData) {
        handleCharacteristic(characteristicData)
    }

    /**
     * Three accessories with ids 0 to 2; the third leaves its feature flags at the constructor
     * defaults.
     */
    private fun buildVirtualAccessories(): Map<Int, Accessory> {
        val accessories = listOf(
            Accessory(
                id = 0,
                type = -1,
                hasImager = true,
                hasAimer = true,
                hasLight = true,
                name = "Virtual Accessory 1"
            ),
            Accessory(
                id = 1,
                type = -1,
                hasImager = false,
                hasAimer = false,
                hasLight = true,
                name = "Virtual Accessory 2"
            ),
            Accessory(
                id = 2,
                type = -1,
                name = "Virtual Accessory 3"
            )
        )

        // associateBy would keep only the last entry for a repeated id, but the ids here are
        // distinct.
        return accessories.associateBy { it.id }
    }

    companion object
}
