/*
 * Turns the bytes of a device's BLE characteristic into ProtocolContainer objects.
 * parseCharacteristic asks BleCharacteristicResolver for the resource key and the startFromZero
 * flag. It then branches on the key's group to a helper, and the helper picks a mapper for the
 * exact key. Some helpers read containers already stored on the Unleashed instance: model decoding
 * uses the stored manufacturer code, barcode data is handed the stored barcode container, and
 * payload chunks need a stored transfer container that is not yet completed. An Exception that
 * escapes a helper is logged, sent to the crash reporter and turned into a null result.
 */
package app.ble.parse

import app.camera3.CameraManufacturerContainer
import app.camera3.CameraSerialNumberContainer
import app.camera3.ProtocolContainer
import app.camera3.RequestNewPositionContainer
import app.camera3.TransferPayloadContainer
import app.camera3.UnleashedManufacturerContainer
import app.camera3.UnleashedModelNumberContainer
import app.camera3.UnleashedSerialNumContainer
import app.camera3.BarcodeDataContainer
import app.camera.settings.unsignedByteValue
import container.FeatureFlagsContainer
import app.device.decode.BarcodeMapper
import app.device.decode.BatteryLevelMapper
import app.device.decode.BleCharacteristicResolver
import app.device.decode.CalibrationMapper
import app.device.decode.CameraControlMapper
import app.device.decode.CameraModelMapper
import app.device.decode.ConfigMapper
import app.device.decode.ContainerCharacteristicParser
import app.device.decode.ControlContainerMapper
import app.device.decode.DeviceNameMapper
import app.device.decode.DurationSettingMapper
import app.device.decode.ExposureControlMapper
import app.device.decode.ExtendedParameterMapper
import app.device.decode.FirmwareVersionMapper3
import app.device.decode.FlagCharacteristicParser
import app.device.decode.FocusControlMapper
import app.device.decode.IntPairMapper
import app.device.decode.IntervalometerSettingsMapper
import app.device.decode.ModelCodeMapper
import app.device.decode.ModelNameMapper
import app.device.decode.OldFirmwareVersionMapper
import app.device.decode.OptionalValueMapper
import app.device.decode.PairCharacteristicParser
import app.device.decode.ParameterMapper
import app.device.decode.PermissionStateMapper
import app.device.decode.RectangleMapper
import app.device.decode.ResetMapper
import app.device.decode.SerialCodeMapper
import app.device.decode.SerialNumberMapper
import app.device.decode.SingleByteMapper
import app.device.decode.SingleValueMapper
import app.device.decode.SizeMapper
import app.device.decode.TextValueMapper
import app.device.decode.TimeRangeMapper
import app.device.decode.ToggleSettingMapper
import app.device.decode.TransferMapper
import app.device.decode.TripleValueMapper
import app.device.decode.ValueCodeMapper
import app.device.decode.ValueMapMapper
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import bluetooth.CharacteristicData
import app.crashlytics.CrashlyticsManager
import transfer.TransferPayloadHandler
import app.logging.Logger

/**
 * Holds the injected mappers and the crash reporter. The only mutable state is payloadCount, so
 * one instance keeps a single running chunk count for every Unleashed object passed to it.
 */
class CharacteristicParser(
    private val firebaseCrashlyticsManager: CrashlyticsManager,
    private val cameraBatteryMapper: BatteryLevelMapper,
    private val cameraSettingMapper: ParameterMapper,
    private val unleashedSettingMapper: ExtendedParameterMapper,
    private val cameraSerialNumberMapper: TextValueMapper,
    private val unleashedManufacturerMapper: SerialNumberMapper,
    private val unleashedModelMapper: ModelNameMapper,
    private val unleashedNameMapper: SerialCodeMapper,
    private val unleashedSerialNumberMapper: DeviceNameMapper,
    private val cameraModelMapper: CameraModelMapper,
    private val unleashedFwVersionMapper: FirmwareVersionMapper3,
    private val transferPayloadHandler: TransferPayloadHandler,
    private val cameraManufacturerMapper: ModelCodeMapper,
    private val barcodeStateMapper: ConfigMapper,
    private val cameraControlMapper: ControlContainerMapper,
    private val cameraIntervalometerMapper: FocusControlMapper,
    private val cameraBracketingMapper: ExposureControlMapper,
    private val cameraTriggerMapper: CameraControlMapper,
    private val appStateMapper: PermissionStateMapper,
    ) {

    /**
     * Each ScannerKey value has its own static mapper. The when has no else branch, so adding a
     * ScannerKey value stops compilation until a branch is added here.
     */
    private fun parseStateType(
        containerType: ResourceKey.ScannerKey,
        c: CharacteristicData,
        startFromZero: Boolean,
        unleashed: Unleashed
    ): ProtocolContainer {
        return when (containerType) {
            ResourceKey.ScannerKey.State -> ValueMapMapper.createCharacteristic(containerType, c, startFromZero)
            ResourceKey.ScannerKey.ScanState -> FlagCharacteristicParser.createCharacteristic(
                containerType,
                c,
                startFromZero
            )
            ResourceKey.ScannerKey.Register -> ContainerCharacteristicParser.createCharacteristic(
                containerType,
                c,
                startFromZero
            )
        }
    }

    private fun parseDataOrStatus(
        containerType: ResourceKey.DataKey,
        c: CharacteristicData,
        startFromZero: Boolean,
        unleashed: Unleashed
    ): ProtocolContainer {
        return when (containerType) {
            ResourceKey.DataKey.Data -> {
                // Fetches the barcode container stored for this key, or null if none is stored
                // yet, and passes it to updateBarcode together with the new bytes. If a container
                // of a different type is stored under the key, the cast throws and
                // parseCharacteristic returns null.
                val existingContainer = unleashed.getContainer(
                    containerType
                ) as BarcodeDataContainer?
                BarcodeMapper.updateBarcode(
                    containerType,
                    c,
                    startFromZero,
                    existingContainer
                )
            }
            // Status is decoded fresh by the injected mapper, without reading any stored
            // container.
            ResourceKey.DataKey.Status -> barcodeStateMapper.createCharacteristic(containerType, c, startFromZero)
        }
    }

    /**
     * FWVersion uses parseTypedCharacteristic on the same FirmwareVersionMapper3 that
     * parseUnleashedInfo calls through createCharacteristic for DeviceInfoKey.FwVersion. Any
     * DfuKey other than FWVersion or StmProgress returns null without a log line.
     */
    private fun parseFirmwareType(
        param: ResourceKey.DfuKey,
        c: CharacteristicData,
        startFromZero: Boolean
    ): ProtocolContainer? {
        return when (param) {
            ResourceKey.DfuKey.FWVersion -> unleashedFwVersionMapper.parseTypedCharacteristic(
                param,
                c,
                startFromZero
            )
            ResourceKey.DfuKey.StmProgress -> ToggleSettingMapper.createCharacteristic(param, c, startFromZero)
            else -> null
        }
    }

    /**
     * Trigger, Intervalometer and Bracketing each have their own injected mapper. Every other
     * CameraControlKey goes through the shared cameraControlMapper.
     */
    private fun parseControlType(
        containerType: ResourceKey.CameraControlKey,
        c: CharacteristicData,
        startFromZero: Boolean,
    ): ProtocolContainer {
        return when (containerType) {
            ResourceKey.CameraControlKey.Trigger -> cameraTriggerMapper.createCharacteristic(
                containerType,
                c,
                startFromZero
            )
            ResourceKey.CameraControlKey.Intervalometer -> cameraIntervalometerMapper.createCharacteristic(
                containerType,
                c,
                startFromZero
            )
            ResourceKey.CameraControlKey.Bracketing -> cameraBracketingMapper.createCharacteristic(
                containerType,
                c,
                startFromZero
            )
            else -> cameraControlMapper.createCharacteristic(containerType, c, startFromZero)
        }
    }

    /**
     * Each decoded branch logs its result together with the device description, so the app log
     * shows the camera identity as it is read.
     */
    private fun parseCameraInfo(
        param: ResourceKey.LensInfoKey,
        c: CharacteristicData,
        startFromZero: Boolean,
        unleashed: Unleashed
    ): ProtocolContainer? {
        return when (param) {
            ResourceKey.LensInfoKey.Manufacturer -> {
                val m = cameraManufacturerMapper.createCharacteristic(param, c, startFromZero)
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got camera manufacturer: ${m.manufacturer} (${m.codedManufacturer})")
                m
            }
            ResourceKey.LensInfoKey.Model -> {
                // Model decoding needs the manufacturer code from a Manufacturer read that was
                // parsed and stored earlier. If no such container is stored yet, 0xFF is passed
                // instead. For example, a stored container with codedManufacturer 3 makes
                // createModel receive 3.
                val cameraContainer =
                    unleashed.getContainer(ResourceKey.LensInfoKey.Manufacturer) as CameraManufacturerContainer?
                val manufCode: Int
                if (cameraContainer == null) {
                    manufCode = 0xFF
                } else {
                    manufCode = cameraContainer.codedManufacturer
                }
                val m = cameraModelMapper.createModel(param, c, startFromZero, manufCode)
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got camera model: ${m.model} (${m.codedModel})")
                m
            }
            ResourceKey.LensInfoKey.FirmwareVersion -> {
                val firmwareVersion = SizeMapper.createCharacteristic(param, c, startFromZero)
                Logger.appLogWriter.info(
                    "${unleashed.getDescription()}: Got Camera FirmwareVersion ${firmwareVersion.formatVersion()}"
                )
                firmwareVersion
            }
            ResourceKey.LensInfoKey.SerialNumber -> {
                // If the mapper returns any type other than CameraSerialNumberContainer, the cast
                // throws ClassCastException, and parseCharacteristic turns that into a null
                // result.
                val serialNumber = cameraSerialNumberMapper
                    .createCharacteristic(param, c, startFromZero) as CameraSerialNumberContainer
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got Camera SerialNumber ${serialNumber.serialNumber}")
                serialNumber
            }
            ResourceKey.LensInfoKey.LensId -> {
                // LensId is not decoded. The whole characteristic is logged as a warning and no
                // container is produced.
                Logger.appLogWriter.warn("${unleashed.getDescription()}: (Not Parsed Type) Got Camera LensId $c")
                null
            }
        }
    }

    /**
     * Every CameraStatusKey maps to exactly one mapper, and no stored container is consulted. The
     * when has no else branch, so a new key value must be given a branch here.
     */
    private fun parseBatteryOrCounters(
        param: ResourceKey.CameraStatusKey,
        c: CharacteristicData,
        startFromZero: Boolean,
        unleashed: Unleashed,
    ): ProtocolContainer? {
        return when (param) {
            ResourceKey.CameraStatusKey.EvMeter ->
                CalibrationMapper.createCharacteristic(param, c, startFromZero)
            ResourceKey.CameraStatusKey.PhotosRemaining ->
                OptionalValueMapper.createCharacteristic(param, c, startFromZero)
            ResourceKey.CameraStatusKey.VideoRemaining ->
                TimeRangeMapper.createCharacteristic(param, c, startFromZero)
            ResourceKey.CameraStatusKey.BatteryRemaining ->
                cameraBatteryMapper.createCharacteristic(param, c, startFromZero)
            ResourceKey.CameraStatusKey.SdCardInfo ->
                SingleValueMapper.createCharacteristic(param, c, startFromZero)
            ResourceKey.CameraStatusKey.PhotosOnCard ->
                ValueCodeMapper.createCharacteristic(param, c, startFromZero)

            ResourceKey.CameraStatusKey.BracketingStatus ->
                SingleByteMapper.createCharacteristic(param, c, startFromZero)
        }
    }

    /**
     * Decodes the device's own identity and version fields, and logs each decoded value with the
     * device description.
     */
    private fun parseUnleashedInfo(
        param: ResourceKey.DeviceInfoKey,
        c: CharacteristicData,
        startFromZero: Boolean,
        unleashed: Unleashed,
    ): ProtocolContainer? {
        return when (param) {
            ResourceKey.DeviceInfoKey.BleProtocolVersion -> {
                val bleProtocolVersionContainer = IntPairMapper.createCharacteristic(param, c, startFromZero)
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got BLE protocol version ${bleProtocolVersionContainer.major}.${bleProtocolVersionContainer.minor}")
                bleProtocolVersionContainer
            }
            ResourceKey.DeviceInfoKey.ConversionTableVersion -> {
                val conversionTableVersionContainer = PairCharacteristicParser.createCharacteristic(param, c, startFromZero)
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got conversion table version ${conversionTableVersionContainer.major}.${conversionTableVersionContainer.minor}")
                conversionTableVersionContainer
            }
            ResourceKey.DeviceInfoKey.ModelNumber -> {
                // The casts in this and the following branches throw ClassCastException if a
                // mapper returns another type. That exception is caught in parseCharacteristic,
                // and the result becomes null.
                val modelNumberContainer = unleashedModelMapper.createCharacteristic(param, c, startFromZero) as UnleashedModelNumberContainer
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got Unleashed model ${modelNumberContainer.modelNumber}")
                modelNumberContainer
            }
            ResourceKey.DeviceInfoKey.FwVersion -> {
                val fwVersionContainer = unleashedFwVersionMapper.createCharacteristic(param, c, startFromZero)
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got Unleashed FW version ${fwVersionContainer.formatVersions()}")
                fwVersionContainer
            }
            ResourceKey.DeviceInfoKey.SerialNumber -> {
                val unleashedSerialNumContainer = unleashedSerialNumberMapper.createCharacteristic(param, c, startFromZero) as UnleashedSerialNumContainer
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got Unleashed serial ${unleashedSerialNumContainer.serialNumber}")
                unleashedSerialNumContainer
            }
            ResourceKey.DeviceInfoKey.FwVersionOld -> {
                // The log text is the same as for FwVersion, so log lines alone do not tell the
                // old and new formats apart.
                val oldFwVersionContainer = OldFirmwareVersionMapper.createCharacteristic(param, c, startFromZero)
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got Unleashed FW version ${oldFwVersionContainer.formatVersions()}")
                oldFwVersionContainer
            }
            ResourceKey.DeviceInfoKey.Manufacturer -> {
                val manufacturerContainer = unleashedManufacturerMapper.createCharacteristic(param, c, startFromZero) as UnleashedManufacturerContainer
                Logger.appLogWriter.info("${unleashed.getDescription()}: Got Unleashed Manufacturer ${manufacturerContainer.manufacturer}")
                manufacturerContainer
            }
            // No mapper is used here: each byte becomes one unsigned value, so the list has one
            // entry per byte. Empty data gives an empty list.
            ResourceKey.DeviceInfoKey.FeatureFlags -> FeatureFlagsContainer(c.data.map { it.unsignedByteValue() })
            ResourceKey.DeviceInfoKey.BuildInfo -> {
                // BuildInfo is not decoded. It is logged as a warning and yields null.
                Logger.appLogWriter.warn("${unleashed.getDescription()}:(Not Parsed Type) Got Unleashed BuildInfo $c")
                null
            }
        }
    }

    /**
     * Only RequestNewPosition is decoded. Every other LocationKey returns null without logging.
     */
    private fun parseNewPosition(
        param: ResourceKey.LocationKey,
        c: CharacteristicData,
        startFromZero: Boolean
    ): RequestNewPositionContainer? {
        return when (param) {
            ResourceKey.LocationKey.RequestNewPosition -> return ResetMapper.createCharacteristic(
                param,
                c,
                startFromZero
            )
            else -> null
        }
    }

    /**
     * Each of the four RampStatusKey values has its own static mapper. No stored container is
     * read.
     */
    private fun parseIntervalometerType(
        param: ResourceKey.RampStatusKey,
        c: CharacteristicData,
        startFromZero: Boolean
    ): ProtocolContainer {
        return when (param) {
            ResourceKey.RampStatusKey.Settings -> IntervalometerSettingsMapper.createCharacteristic(
                param,
                c,
                startFromZero
            )
            ResourceKey.RampStatusKey.Status -> TripleValueMapper.createCharacteristic(
                param,
                c,
                startFromZero
            )
            ResourceKey.RampStatusKey.Error -> DurationSettingMapper.createCharacteristic(
                param,
                c,
                startFromZero
            )
            ResourceKey.RampStatusKey.RampManual -> RectangleMapper.createCharacteristic(param, c, startFromZero)
        }
    }

    /**
     * Counts the chunks of the current transfer and is used only for the end-of-transfer debug
     * log. It is reset to 0 when a transfer ends and when a chunk arrives with no open transfer.
     */
    private var payloadCount = 0

    /**
     * MetaData creates the transfer container. Payload chunks are then fed into the stored
     * container through transferPayloadHandler, and whatever receive or complete returns becomes
     * the result.
     */
    private fun parsePayloadType(
        param: ResourceKey.PayloadKey,
        c: CharacteristicData,
        startFromZero: Boolean,
        unleashed: Unleashed
    ): ProtocolContainer? {
        return when (param) {
            ResourceKey.PayloadKey.MetaData -> TransferMapper.createCharacteristic(param, c, startFromZero)
            ResourceKey.PayloadKey.Payload -> {
                // The stored container is looked up under the key given by
                // TransferPayloadContainer.getPayloadType(). The is-check turns a stored container
                // of any other type into null instead of throwing.
                val payloadContainer = unleashed.getContainer(
                    TransferPayloadContainer.getPayloadType()
                )
                val transferPayloadContainer =
                    if (payloadContainer is TransferPayloadContainer) payloadContainer else null
                // A missing or already completed container means the chunk came outside a
                // transfer. The counter is reset, a warning is logged and null is returned, and
                // the handler is not called.
                if (transferPayloadContainer == null || transferPayloadContainer.isCompleted()) {
                    payloadCount = 0
                    Logger.appLogWriter.warn("Got Payload without first getting Transfer Metadata!!!")
                    null
                } else {
                    // Empty data marks the end of a transfer, and the empty chunk is counted too.
                    // For example, three data chunks followed by an empty one raise the count to
                    // 1, 2 and 3, then log 4, reset it to 0 and call complete.
                    if (c.data.isEmpty()) {
                        ++payloadCount
                        Logger.appLogWriter.debug("End of transfer,received $payloadCount Payloads")
                        payloadCount = 0
                        transferPayloadHandler.complete(
                            unleashed,
                            transferPayloadContainer
                        )
                    } else {
                        // A non-empty chunk raises the count and passes its raw bytes to receive,
                        // whose return value becomes the result.
                        ++payloadCount
                        transferPayloadHandler.receive(
                            unleashed,
                            transferPayloadContainer,
                            c.data
                        )
                    }
                }
            }
        }
    }

    /**
     * State and Errors return null without logging. Only Name is decoded.
     */
    private fun parseNameOrState(
        param: ResourceKey.DeviceStateKey,
        c: CharacteristicData,
        startFromZero: Boolean
    ): ProtocolContainer? {
        return when (param) {
            ResourceKey.DeviceStateKey.State -> null
            ResourceKey.DeviceStateKey.Errors -> null
            ResourceKey.DeviceStateKey.Name -> unleashedNameMapper.createCharacteristic(
                param,
                c,
                startFromZero
            )
        }
    }

    private fun parseAppOrSettings(
        param: ResourceKey.AppSettingKey,
        c: CharacteristicData,
        startFromZero: Boolean
    ): ProtocolContainer? {
        // An IndexOutOfBoundsException from the AppState mapper is caught here. It is logged only
        // to the app log, because it never reaches parseCharacteristic's catch and so is not sent
        // to the crash reporter.
        return if (param == ResourceKey.AppSettingKey.AppState) {
            try {
                appStateMapper.createCharacteristic(param, c, startFromZero)
            } catch (e: IndexOutOfBoundsException) {
                Logger.appLogWriter.logException(e)
                return null
            }
        } else {
            // Every AppSettingKey other than AppState goes to the extended parameter mapper.
            unleashedSettingMapper.createCharacteristic(
                param,
                c,
                startFromZero
            )
        }
    }

    /**
     * This is the public entry point. It returns null when the key is not handled, when a helper
     * chooses not to decode the key, or when decoding throws.
     */
    fun parseCharacteristic(characteristicData: CharacteristicData, unleashed: Unleashed): ProtocolContainer? {
        // The same startFromZero flag is passed unchanged to every mapper that the helpers reach.
        val (param, startFromZero) = BleCharacteristicResolver.resolveTypeAndIdentifier(characteristicData)
        var res : ProtocolContainer?
        try {
            // The branches test the key's group with is-checks. CameraSettingKey is the only group
            // sent straight to a mapper without a helper.
            when (param) {
                is ResourceKey.DeviceInfoKey -> {
                    res = parseUnleashedInfo(param, characteristicData, startFromZero, unleashed)
                }
                is ResourceKey.CameraSettingKey -> {
                    res = cameraSettingMapper.createCharacteristic(param, characteristicData, startFromZero)
                }
                is ResourceKey.CameraControlKey -> {
                    res = parseControlType(param, characteristicData, startFromZero)
                }
                is ResourceKey.CameraStatusKey -> {
                    res = parseBatteryOrCounters(param, characteristicData, startFromZero, unleashed)
                }
                is ResourceKey.LensInfoKey -> {
                    res = parseCameraInfo(param, characteristicData, startFromZero, unleashed)
                }
                is ResourceKey.AppSettingKey -> {
                    res = parseAppOrSettings(param, characteristicData, startFromZero)
                }
                is ResourceKey.LocationKey -> {
                    res = parseNewPosition(param, characteristicData, startFromZero)
                }
                is ResourceKey.RampStatusKey -> {
                    res = parseIntervalometerType(param, characteristicData, startFromZero)
                }
                is ResourceKey.DeviceStateKey -> {
                    res = parseNameOrState(param, characteristicData, startFromZero)
                }
                is ResourceKey.ScannerKey -> {
                    res = parseStateType(param, characteristicData, startFromZero, unleashed)
                }
                is ResourceKey.PayloadKey -> {
                    res = parsePayloadType(param, characteristicData, startFromZero, unleashed)
                }
                is ResourceKey.DataKey -> {
                    res = parseDataOrStatus(param, characteristicData, startFromZero, unleashed)
                }
                is ResourceKey.DfuKey -> {
                    res = parseFirmwareType(param, characteristicData, startFromZero)
                }
                else -> {
                    // Reached for a key whose group is not listed above, and also for a null key,
                    // because null matches none of the is-checks.
                    Logger.appLogWriter.warn("Can't parse characteristic -> $characteristicData")
                    res = null
                }
            }
        } catch (e: Exception) {
            // Catches exceptions from helper casts and from the mappers. Each one is logged twice,
            // to the app log and to the crash reporter, and null is returned so one bad packet
            // does not stop the caller.
            Logger.appLogWriter.warn("problem with container: $param")
            Logger.appLogWriter.logException(e)
            firebaseCrashlyticsManager.logException(e)
            res = null
        }
        return res
    }

}
