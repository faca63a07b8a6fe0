/*
 * Builds one fixed set of protocol containers (firmware versions, identity strings, status
 * counters, battery, trigger, barcode and coded camera settings with their allowed values) and
 * serves them keyed by their ResourceKey type. The list is built on the first read of
 * settingsByType and then cached, so findSetting is only a lookup in that map. Coded settings go
 * through ParameterMapper.buildContainer with a RangeList, and the battery entry goes through
 * BatteryLevelMapper. Each entry that takes permissions gets its own Permissions from
 * defaultPermissions.
 */
package camera.settings2

import app.camera3.AppStateContainer
import app.camera3.BarcodeDataContainer
import app.camera3.BarcodeStateContainer
import app.camera3.BleProtocolVersionContainer
import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraStatusPhotosRemainingContainer
import app.camera3.CameraStatusVideoRemainingContainer
import app.camera3.CameraTriggerContainer
import app.camera3.EvMeterContainer
import app.camera3.FwVersionContainer
import app.camera3.FwVersionContainer2
import app.camera3.IntervalometerSettingsContainer
import app.camera3.ProtocolContainer
import app.camera3.UnleashedModelNumberContainer
import app.camera3.UnleashedSerialNumContainer
import app.device.decode.BaseSettingMapper.ListItems
import app.device.decode.BaseSettingMapper.Range
import app.device.decode.BaseSettingMapper.RangeList
import app.device.decode.BatteryLevelMapper
import app.device.decode.ParameterMapper
import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraControlKey.Trigger
import app.settings2.ResourceKey.CameraSettingKey.Aperture
import app.settings2.ResourceKey.CameraSettingKey.AutoRampMode
import app.settings2.ResourceKey.CameraSettingKey.AutorampExposureCompensation
import app.settings2.ResourceKey.CameraSettingKey.BarcodeAppendTimeout
import app.settings2.ResourceKey.CameraSettingKey.DayApertureLimit
import app.settings2.ResourceKey.CameraSettingKey.DayISOLimit
import app.settings2.ResourceKey.CameraSettingKey.DayShutterSpeedLimit
import app.settings2.ResourceKey.CameraSettingKey.FocusMode
import app.settings2.ResourceKey.CameraSettingKey.ImageMode
import app.settings2.ResourceKey.CameraSettingKey.IntervalOption
import app.settings2.ResourceKey.CameraSettingKey.Iso
import app.settings2.ResourceKey.CameraSettingKey.LongExposureTime
import app.settings2.ResourceKey.CameraSettingKey.NightApertureLimit
import app.settings2.ResourceKey.CameraSettingKey.NightISOLimit
import app.settings2.ResourceKey.CameraSettingKey.NightShutterSpeedLimit
import app.settings2.ResourceKey.CameraSettingKey.ProgramMode
import app.settings2.ResourceKey.CameraSettingKey.RampingOrder
import app.settings2.ResourceKey.CameraSettingKey.ShutterSpeed
import app.settings2.UserError

/**
 * Both mappers are called only while containers are being built: on the first read of
 * settingsByType, or on each longExposureSetting call. They must therefore be usable by then.
 */
class CameraSettingsCatalog(
    private val batteryMapper: BatteryLevelMapper,
    private val settingMapper: ParameterMapper,
) {
    /**
     * This is Kotlin's synchronized lazy, so the first reader on any thread runs buildSettings and
     * later reads get the cached map. If building throws, the exception reaches the caller and the
     * next read tries again.
     */
    val settingsByType: Map<ResourceKey, ProtocolContainer> by lazy {
        // associateBy keeps the last container for each key. Adding a second container with an
        // existing type therefore silently replaces the earlier one in the map.
        buildSettings().associateBy { it.type }
    }

    /**
     * Returns null for any type not built in buildSettings. Otherwise it returns the same cached
     * instance on every call.
     */
    fun findSetting(containerType: ResourceKey): ProtocolContainer? {
        return settingsByType[containerType]
    }

    /**
     * Every start value below sits inside its declared range. ShutterSpeed starts at 105 = 54 + 17
     * × 3, which is on the step of Range(54, 162, 3). Aperture and Iso start at their minimums, 10
     * and 30. BarcodeAppendTimeout starts at 5000, the fifth step from 1000 in steps of 1000. When
     * editing a range, check the matching start value against it.
     */
    private fun buildSettings(): List<ProtocolContainer> {
        // Some RangeLists join a stepped Range with ListItems outside it; for example,
        // ShutterSpeed adds 180 beyond its range max of 162. Others are made from
        // RangeList.fromBytes lists, kept exactly as given. The day and night limits reuse the
        // ShutterSpeed, Aperture and Iso ranges. The day shutter limit starts at the max, 162, and
        // the night one at the min, 54. Each entry that takes permissions calls defaultPermissions
        // anew.
        return listOf(
            FwVersionContainer2(
                stmVersion = FwVersionContainer(major = 0, minor = 0, patch = 0, 0),
                nordicVersion = FwVersionContainer(major = 0, minor = 0, patch = 0, 0),
                bootloaderVersion = FwVersionContainer(major = 0, minor = 0, patch = 0, 0),
            ),
            UnleashedModelNumberContainer(modelNumber = "Virtual"),
            UnleashedSerialNumContainer(serialNumber = "Virtual"),
            AppStateContainer(permissions = defaultPermissions(), appState = 4),
            BleProtocolVersionContainer(major = 255, minor = 255),
            CameraManufacturerContainer(manufacturer = "Unleashed", codedManufacturer = Int.MAX_VALUE),
            CameraModelContainer(model = "Demo", codedModel = 255),
            EvMeterContainer(evMeter = 0f, isVisible = false, isBlinking = false),
            CameraStatusPhotosRemainingContainer(remainingPhotos = 100),
            CameraStatusVideoRemainingContainer(
                videoRemaining = "20:00",
                videoElapsed = "00:00",
            ),
            batteryMapper.createBatteryValue(level = 100),
            settingMapper.buildContainer(
                ProgramMode,
                1,
                defaultPermissions(),
                RangeList(Range(1, 4)),
            ),
            settingMapper.buildContainer(
                ImageMode,
                0,
                defaultPermissions(),
                RangeList(Range(0, 255)),
            ),
            settingMapper.buildContainer(
                ShutterSpeed,
                105,
                defaultPermissions(),
                RangeList(Range(54, 162, 3), ListItems(listOf(180))),
            ),
            settingMapper.buildContainer(
                Aperture,
                value = 10,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 10, max = 54, step = 3)),
            ),
            settingMapper.buildContainer(
                Iso,
                value = 30,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 30, max = 78, step = 2)),
            ),
            settingMapper.buildContainer(
                FocusMode,
                16,
                defaultPermissions(),
                RangeList(items = ListItems(listOf(16, 17, 18))),
            ),
            IntervalometerSettingsContainer(
                numberOfShots = 181.toLong(),
                intervalMs = 30000L,
                holdTimeMs = 0.toLong(),
            ),
            CameraTriggerContainer(
                type = Trigger,
                permissions = defaultPermissions(),
                currentCodedValue = 0,
                allowedCodedValues = listOf(7, 3),
                isHalfPressed = false,
                isFullPressed = false,
                isShooting = false,
                isMirrorUp = false,
                isBulbActive = false,
                isTModeActive = false,
                isFailureConditionSet = false,
                isBusy = false,
            ),
            longExposureSetting(),
            BarcodeStateContainer(
                permissions = defaultPermissions(),
                timeout = 0,
                maxLength = 60,
            ),
            createVirtualBarcode(),
            settingMapper.buildContainer(
                type = BarcodeAppendTimeout,
                value = 5000,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 1000, max = 10000, step = 1000)),
            ),
            settingMapper.buildContainer(
                type = RampingOrder,
                value = 57,
                permissions = defaultPermissions(),
                valueRange = RangeList.fromBytes(
                    listOf(
                        15,
                        57,
                        45,
                        54,
                        30,
                        39,
                        27,
                        9,
                        6,
                        13,
                        7,
                        14,
                        11,
                        1,
                        2,
                        3,
                    ),
                ),
            ),
            settingMapper.buildContainer(
                type = AutoRampMode,
                value = 1,
                permissions = defaultPermissions(),
                valueRange = RangeList.fromBytes(
                    listOf(
                        5,
                        1,
                        3,
                        4,
                        5,
                        6,
                    ),
                ),
            ),
            settingMapper.buildContainer(
                type = IntervalOption,
                value = 2,
                permissions = defaultPermissions(),
                valueRange = RangeList.fromBytes(
                    listOf(
                        5,
                        0,
                        1,
                        2,
                        3,
                        4,
                    ),
                ),
            ),
            settingMapper.buildContainer(
                type = AutorampExposureCompensation,
                value = 30,
                permissions = defaultPermissions(),
                valueRange = RangeList.fromBytes(
                    listOf(64, 0, 60, 1),
                ),
            ),
            settingMapper.buildContainer(
                type = DayShutterSpeedLimit,
                value = 162,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 54, max = 162, step = 3)),
            ),
            settingMapper.buildContainer(
                type = NightShutterSpeedLimit,
                value = 54,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 54, max = 162, step = 3)),
            ),
            settingMapper.buildContainer(
                type = DayApertureLimit,
                value = 10,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 10, max = 54, step = 3)),
            ),
            settingMapper.buildContainer(
                type = NightApertureLimit,
                value = 10,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 10, max = 54, step = 3)),
            ),
            settingMapper.buildContainer(
                type = DayISOLimit,
                value = 30,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 30, max = 78, step = 2)),
            ),
            settingMapper.buildContainer(
                type = NightISOLimit,
                value = 30,
                permissions = defaultPermissions(),
                valueRange = RangeList(Range(min = 30, max = 78, step = 2)),
            ),
        )
    }

    /**
     * Supplies the barcode-data entry placed in buildSettings.
     */
    private fun createVirtualBarcode(): BarcodeDataContainer {
        // dataLength 15 matches the length of the barcode text (7 + 1 + 7 characters), so change
        // both together if the text changes.
        return BarcodeDataContainer(
            barcode = "Virtual barcode",
            errorCode = 0,
            dataLength = 15,
        )
    }

    /**
     * Returns a new Permissions on every call, so no two containers share one instance.
     */
    private fun defaultPermissions(): Permissions {
        // Marks the entry available and writeable, with no in-app error. Its characteristicError
        // has code 0 and a null string and type.
        return Permissions(
            available = true,
            writeable = true,
            characteristicError = UserError(
                userString = null,
                errorType = null,
                errorCode = 0,
            ),
            inAppError = null,
        )
    }

    /**
     * This method is public and calls the mapper anew each time. Its result is therefore a
     * different object from the LongExposureTime container cached in settingsByType, though built
     * from the same arguments.
     */
    fun longExposureSetting(): CameraSettingContainer {
        // The start value 182 lies outside Range(0, 123) and is allowed only through the extra
        // ListItems 179 and 182. Removing 182 from that list would leave the start value outside
        // the allowed set.
        return settingMapper.buildContainer(
            LongExposureTime,
            182,
            defaultPermissions(),
            RangeList(Range(0, 123), ListItems(listOf(179, 182))),
        )
    }
}
