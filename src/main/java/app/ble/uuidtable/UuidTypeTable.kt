/*
 * Keeps one lookup table that maps a BLE characteristic UUID, optionally paired with an integer
 * identifier, to a ResourceKey container type, and can limit each entry to an inclusive range of
 * protocol version values. The table is built once, when the object is first used: fillTable runs
 * a series of add…Entries helpers, and each helper puts the entries for one group of UUIDs. After
 * that the shown code only reads the table. findUuidForType scans it to go from a ResourceKey to a
 * UUID and identifier pair, filtering by version range. getContainerType does an exact key lookup
 * in the opposite direction, and mapToUuid sends a UUID through its ResourceKey to
 * BleCharacteristicResolver.
 */
package app.ble.uuidtable

import app.camera3.BleProtocolVersionContainer
import app.device.decode.BleCharacteristicResolver
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.settings2.ResourceKey
import java.util.UUID
import app.logging.Logger

/**
 * As a Kotlin object, its single instance is created on first access, so the table initializer and
 * fillTable run exactly once, before any of the public functions can read the table.
 */
object UuidTypeTable {

    /**
     * UUID identifier data
     *
     * @property uuid
     * @property identifier if the uuid has multiple types and needs an identifier, put it here
     */
    private data class ContainerKey(
        val uuid: UUID,
        val identifier: Int? = null,
    )

    /**
     * Container value data which is the [ResourceKey]
     *
     * @property containerType the container type [ResourceKey]
     * @property minBleApiInt the lowest ble api supported for this container
     * @property maxBleApiInt the hight ble api supported for this container
     */
    private data class TableValue(
        val containerType: ResourceKey,
        val minBleApiInt: Int? = null,
        val maxBleApiInt: Int? = null,
    )

    /**
     * A single lookup table, used both to go from the UUID sent by BLE to the Type
     * and from the Type to the UUID to send by BLE
     */
    private val table: HashMap<ContainerKey, TableValue> =
        fillTable()

    /**
     * Builds up a list of UUID and Identifiers that correspond to a runtime type for the internal
     * storage container [ResourceKey] provided
     */
    fun findUuidForType(
        containerType: ResourceKey,
        container: BleProtocolVersionContainer?,
    ): Pair<UUID, Int?> {
        /**
         * Collects every entry that matches both the ResourceKey and the version range. The
         * LinkedHashMap keeps them in the order the HashMap scan met them, so firstOrNull below
         * takes the earliest one scanned, not the earliest one put in fillTable.
         */
        val selectedContainers = LinkedHashMap<ContainerKey, TableValue>()
        // find the container that matches the give resourceKey
        table.entries.forEach {
            // Only entries of the requested type go on to the range test; all other entries are
            // skipped.
            if (it.value.containerType == containerType) {
                // make sure the the [container] value falls between the min and max bleApiInt
                val valueInRange = if (container == null) {
                    // With no version container, every entry of the type counts as in range. For
                    // LensInfoKey.Model, both the endpoint0104 entry with identifier 2 and the
                    // generic0002 entry qualify, and the HashMap's iteration order decides which
                    // one is returned.
                    true
                } else {
                    val ok = container.getCombinedValue()
                    // A missing minimum becomes 0, so an entry without bounds accepts combined
                    // values from 0 to Int.MAX_VALUE, and a negative combined value is rejected
                    // even then.
                    val noLo = it.value.minBleApiInt ?: 0
                    // A missing maximum becomes Int.MAX_VALUE, which leaves the top of the range
                    // open.
                    val noHi = it.value.maxBleApiInt ?: Int.MAX_VALUE

                    // Inclusive test, equal to noLo <= ok <= noHi. With ok = 1023 and
                    // LensInfoKey.Manufacturer: the endpoint0104 entry has min 1024, and 1024 >
                    // 1023, so it is rejected; generic0001 has max 1023, and 1023 > 1023 is false,
                    // so it is kept and the result is (generic0001, null). With ok = 1024 the
                    // result becomes (endpoint0104, 1).
                    !((noLo > ok) || (ok > noHi))
                }
                // An entry that fails the range test is left out and can never be returned for
                // this container, even if it is the only entry of the type.
                if (valueInRange) {
                    selectedContainers[it.key] = it.value
                }
            }
        }
        /**
         * If nothing survives, because the type is absent from the table or the container value
         * lies outside every range for it, this throws IllegalArgumentException instead of
         * returning null. Callers have to expect the exception.
         */
        val containerKey =
            selectedContainers.keys.firstOrNull() ?: throw IllegalArgumentException(
                "Unknown containerType $containerType"
            )

        /**
         * The identifier is null for entries put with ContainerKey(uuid) alone, so a null second
         * value means the UUID carries no identifier.
         */
        return containerKey.uuid to containerKey.identifier
    }

    /**
     * Get the containerType from the uuid and identifier
     */
    fun getContainerType(uuid: UUID, identifier: Int?): ResourceKey? {
        // ContainerKey is a data class, so both fields must match. A UUID registered without an
        // identifier must be looked up with null, and passing, say, 0 for it misses. All
        // endpoint0101 entries carry identifiers, so looking up endpoint0101 with null misses. No
        // version range is checked here, so each version-specific entry is found by its own key.
        val tableValue = table[ContainerKey(uuid, identifier)]

        if (tableValue == null) {
            // A miss is logged and then yields null, unlike findUuidForType, which throws when
            // nothing matches.
            Logger.log("typeToUUIDHashTable exception : uuid:$uuid, Identifier:$identifier")
        }
        return tableValue?.containerType
    }

    /**
     * Map to the common uuid
     *
     * @param uuid primary uuid
     */
    fun mapToUuid(uuid: UUID): UUID? {
        // For a UUID shared by many identifiers, such as endpoint0101, whichever of its entries the
        // HashMap yields first decides the ResourceKey used for the mapping.
        val selectedContainers = LinkedHashMap<ContainerKey, TableValue>()
        // find the container that matches the given uuid
        table.entries.forEach {
            // Matches on the UUID alone, ignoring both the identifier and the version range.
            if (it.key.uuid == uuid) {
                // For a UUID registered without an identifier, such as endpoint0205, exactly one
                // entry is collected, so the result does not depend on iteration order.
                selectedContainers[it.key] = it.value
            }
        }
        // Returns null when the UUID is not in the table. Otherwise, the container type of the
        // first collected entry goes to BleCharacteristicResolver.getUuidForType, and that call's
        // result is returned as is.
        return selectedContainers.values.firstOrNull()?.let {
            BleCharacteristicResolver.getUuidForType(it.containerType)
        }
    }

    /**
     * A lookup table to get from the container type [ResourceKey] to the actual uuid used and to go
     * from uuid to the container type [ResourceKey]. In the BLE parsing code, the uuid is available and
     * it is needed to get the correct data container. There is each container value listed per uuid.
     * When getting the container type from an uuid, there should only be one [ResourceKey] connected
     * to an uuid. Conversely, when getting the uuid from a [ResourceKey], there can be more than one
     * uuid connected to a container type, so the first one needs to be selected.
     */
    private fun fillTable(
        map: HashMap<ContainerKey, TableValue> = HashMap(),
    ): HashMap<ContainerKey, TableValue> {
        // 1st endpoint, device info
        addDeviceInfoEntries(map)
        // A put with a ContainerKey that is already present replaces the earlier value, so the
        // order of these calls matters only if two helpers ever use the same UUID and identifier.
        addCameraEntries(map)
        addCommandEntries(map)
        addPositionEntries(map)
        addMetaDataEntries(map)
        addDataEntries(map)
        addSettingsEntries(map)

        // bootloader
        addBootloaderEntries(map)
        // Returns the same map instance it filled. Without an argument this is the fresh HashMap
        // from the default parameter, which becomes the table.
        return map
    }

    /**
     * Every DFU entry has no identifier and no version bounds. findUuidForType therefore returns
     * these UUIDs for any container, with a null identifier, and getContainerType must be called
     * with null to find them.
     */
    private fun addBootloaderEntries(map: HashMap<ContainerKey, TableValue>) {
        // uuidTable is only a local alias for BleUuids.
        val uuidTable = BleUuids
        // The ContainerKey(...).also { map[it] = ... } form puts the same kind of entry as the
        // direct map[ContainerKey(...)] = ... form used in the other helpers.
        ContainerKey(uuidTable.proprietary8ec90001)
            .also {
                map[it] = TableValue(
                    containerType = ResourceKey.DfuKey.DFUControlPoint,
                )
            }
        ContainerKey(uuidTable.proprietary8ec90002)
            .also {
                map[it] = TableValue(
                    containerType = ResourceKey.DfuKey.DFUPacket,
                )
            }
        ContainerKey(uuidTable.proprietary8ec9f000)
            .also {
                map[it] = TableValue(
                    containerType = ResourceKey.DfuKey.FWVersion,
                )
            }
        ContainerKey(uuidTable.proprietary8ec9f001)
            .also {
                map[it] = TableValue(
                    containerType = ResourceKey.DfuKey.StmProgress,
                )
            }
        ContainerKey(uuidTable.proprietary8ec9f002)
            .also {
                map[it] = TableValue(
                    containerType = ResourceKey.DfuKey.Status,
                )
            }
    }

    /**
     * Many ResourceKeys here share one UUID and are told apart by the identifier. For example,
     * endpoint0101 with identifier 3 resolves to CameraSettingKey.Iso, and findUuidForType(Iso,
     * any container) returns (endpoint0101, 3) because that entry has no bounds.
     */
    private fun addCameraEntries(map: HashMap<ContainerKey, TableValue>) {
        BleUuids.endpoint0101.also {
            // Identifiers for endpoint0101 run from 0 to 11 and then from 32 to 67, with 64 not
            // registered. getContainerType(endpoint0101, 64) therefore returns null and logs.
            map[ContainerKey(it, 0)] = TableValue(containerType = ResourceKey.CameraSettingKey.ProgramMode)
            map[ContainerKey(it, 1)] = TableValue(containerType = ResourceKey.CameraSettingKey.ShutterSpeed)
            map[ContainerKey(it, 2)] = TableValue(containerType = ResourceKey.CameraSettingKey.Aperture)
            map[ContainerKey(it, 3)] = TableValue(containerType = ResourceKey.CameraSettingKey.Iso)
            map[ContainerKey(it, 4)] = TableValue(containerType = ResourceKey.CameraSettingKey.ShutterButtonFunction)
            map[ContainerKey(it, 5)] = TableValue(containerType = ResourceKey.CameraSettingKey.FocusMode)
            map[ContainerKey(it, 6)] = TableValue(containerType = ResourceKey.CameraSettingKey.ExposureCompensation)
            map[ContainerKey(it, 7)] = TableValue(containerType = ResourceKey.CameraSettingKey.Flash)
            map[ContainerKey(it, 8)] = TableValue(containerType = ResourceKey.CameraSettingKey.DriveMode)
            map[ContainerKey(it, 9)] = TableValue(containerType = ResourceKey.CameraSettingKey.WhiteBalance)
            map[ContainerKey(it, 10)] = TableValue(containerType = ResourceKey.CameraSettingKey.ImageQuality)
            map[ContainerKey(it, 11)] = TableValue(containerType = ResourceKey.CameraSettingKey.ImageSize)
            map[ContainerKey(it, 32)] = TableValue(containerType = ResourceKey.CameraSettingKey.Metering)
            map[ContainerKey(it, 33)] = TableValue(containerType = ResourceKey.CameraSettingKey.IsoAuto)
            map[ContainerKey(it, 34)] = TableValue(containerType = ResourceKey.CameraSettingKey.WhiteBalanceTemperature)
            map[ContainerKey(it, 35)] = TableValue(containerType = ResourceKey.CameraSettingKey.FocusArea)
            map[ContainerKey(it, 36)] = TableValue(containerType = ResourceKey.CameraSettingKey.FocusPoint)
            map[ContainerKey(it, 37)] = TableValue(containerType = ResourceKey.CameraSettingKey.VideoSize)
            map[ContainerKey(it, 40)] = TableValue(containerType = ResourceKey.CameraSettingKey.GpsInterval)
            map[ContainerKey(it, 41)] = TableValue(containerType = ResourceKey.CameraSettingKey.GpsPriority)
            map[ContainerKey(it, 42)] = TableValue(containerType = ResourceKey.CameraSettingKey.GpsMode)
            map[ContainerKey(it, 43)] = TableValue(containerType = ResourceKey.CameraSettingKey.AutoRampMode)
            map[ContainerKey(it, 44)] = TableValue(containerType = ResourceKey.CameraSettingKey.ImageMode)
            // The order of puts does not affect lookup: identifiers 38 and 39 are written after 44
            // but are keyed the same as if written in sequence.
            map[ContainerKey(it, 38)] = TableValue(containerType = ResourceKey.CameraSettingKey.LiveViewSelector)
            map[ContainerKey(it, 39)] = TableValue(containerType = ResourceKey.CameraSettingKey.LiveViewOutput)
            map[ContainerKey(it, 45)] = TableValue(containerType = ResourceKey.CameraSettingKey.BarcodeField)
            map[ContainerKey(it, 46)] = TableValue(containerType = ResourceKey.CameraSettingKey.BarcodeAppendTimeout)
            map[ContainerKey(it, 47)] = TableValue(containerType = ResourceKey.CameraSettingKey.LongExposureTime)
            map[ContainerKey(it, 48)] = TableValue(containerType = ResourceKey.CameraSettingKey.MirrorUp)
            map[ContainerKey(it, 49)] = TableValue(containerType = ResourceKey.CameraSettingKey.BarcodeCompatibility)
            map[ContainerKey(it, 50)] = TableValue(containerType = ResourceKey.CameraSettingKey.EvGraph)
            map[ContainerKey(it, 51)] = TableValue(containerType = ResourceKey.CameraSettingKey.NDFilter)
            map[ContainerKey(it, 52)] = TableValue(containerType = ResourceKey.CameraSettingKey.AppMode)
            map[ContainerKey(it, 53)] = TableValue(containerType = ResourceKey.CameraSettingKey.BracketingShots)
            map[ContainerKey(it, 54)] = TableValue(containerType = ResourceKey.CameraSettingKey.BracketingStops)
            map[ContainerKey(it, 55)] = TableValue(containerType = ResourceKey.CameraSettingKey.BracketingDirection)
            map[ContainerKey(it, 56)] = TableValue(containerType = ResourceKey.CameraSettingKey.RampingOrder)
            // A new setting for this UUID needs an identifier not used above, or it replaces the
            // existing entry with that identifier.
            map[ContainerKey(it, 57)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.NightShutterSpeedLimit
            )
            map[ContainerKey(it, 58)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.DayShutterSpeedLimit
            )
            map[ContainerKey(it, 59)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.NightApertureLimit
            )
            map[ContainerKey(it, 60)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.DayApertureLimit
            )
            map[ContainerKey(it, 61)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.NightISOLimit
            )
            map[ContainerKey(it, 62)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.DayISOLimit
            )
            map[ContainerKey(it, 63)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.AutorampExposureCompensation
            )
            map[ContainerKey(it, 65)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.BracketingFocusSteps
            )
            map[ContainerKey(it, 66)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.BracketingType
            )
            map[ContainerKey(it, 67)] = TableValue(
                containerType = ResourceKey.CameraSettingKey.IntervalOption
            )
        }
        // endpoint
        BleUuids.endpoint0102.also {
            // Control identifiers are written in hex, from 0x80 (128) to 0x8a (138), and 0x89 has
            // no entry.
            map[ContainerKey(it, 0x80)] = TableValue(containerType = ResourceKey.CameraControlKey.Power)
            map[ContainerKey(it, 0x81)] = TableValue(containerType = ResourceKey.CameraControlKey.Trigger)
            map[ContainerKey(it, 0x82)] = TableValue(containerType = ResourceKey.CameraControlKey.VideoCapture)
            map[ContainerKey(it, 0x83)] = TableValue(containerType = ResourceKey.CameraControlKey.FnButton)
            map[ContainerKey(it, 0x84)] = TableValue(containerType = ResourceKey.CameraControlKey.LiveView)
            map[ContainerKey(it, 0x85)] = TableValue(containerType = ResourceKey.CameraControlKey.UsbCameraMode)
            map[ContainerKey(it, 0x86)] = TableValue(containerType = ResourceKey.CameraControlKey.Focus)
            map[ContainerKey(it, 0x87)] = TableValue(containerType = ResourceKey.CameraControlKey.Flash)
            map[ContainerKey(it, 0x88)] = TableValue(containerType = ResourceKey.CameraControlKey.Intervalometer)
            // CameraControlKey.Flash is a separate ResourceKey from CameraSettingKey.Flash, so
            // each type leads to its own UUID and identifier pair.
            map[ContainerKey(it, 0x8a)] = TableValue(containerType = ResourceKey.CameraControlKey.Bracketing)
        }
        // status
        BleUuids.endpoint0103.also {
            // Status identifiers start at 1, so identifier 0 on endpoint0103 is not registered.
            map[ContainerKey(it, 1)] = TableValue(containerType = ResourceKey.CameraStatusKey.EvMeter)
            map[ContainerKey(it, 2)] = TableValue(containerType = ResourceKey.CameraStatusKey.PhotosOnCard)
            map[ContainerKey(it, 3)] = TableValue(containerType = ResourceKey.CameraStatusKey.PhotosRemaining)
            map[ContainerKey(it, 4)] = TableValue(containerType = ResourceKey.CameraStatusKey.VideoRemaining)
            map[ContainerKey(it, 5)] = TableValue(containerType = ResourceKey.CameraStatusKey.BatteryRemaining)
            map[ContainerKey(it, 6)] = TableValue(containerType = ResourceKey.CameraStatusKey.SdCardInfo)
            map[ContainerKey(it, 7)] = TableValue(containerType = ResourceKey.CameraStatusKey.BracketingStatus)
        }
        // add objective parameters
        BleUuids.endpoint0104.also {
            // Manufacturer and Model each have two entries: this one with min 1024, and a
            // generic0001 or generic0002 entry with max 1023. The ranges do not overlap, so for
            // any non-negative combined value findUuidForType picks exactly one of the two.
            map[ContainerKey(it, 0x01)] = TableValue(
                containerType = ResourceKey.LensInfoKey.Manufacturer,
                minBleApiInt = 1024,
            )
            map[ContainerKey(it, 0x02)] = TableValue(
                containerType = ResourceKey.LensInfoKey.Model,
                minBleApiInt = 1024,
            )
            // FirmwareVersion, SerialNumber and LensId have no bounds and no second entry, so they
            // resolve to endpoint0104 at every version.
            map[ContainerKey(it, 0x03)] = TableValue(
                containerType = ResourceKey.LensInfoKey.FirmwareVersion,
            )
            map[ContainerKey(it, 0x04)] = TableValue(
                containerType = ResourceKey.LensInfoKey.SerialNumber,
            )
            map[ContainerKey(it, 0x05)] = TableValue(
                containerType = ResourceKey.LensInfoKey.LensId,
            )
        }
        // old api
        BleUuids.generic0002.also {
            // This entry has no identifier. getContainerType(generic0002, null) returns Model
            // whatever the device version is, because only findUuidForType applies the range.
            map[ContainerKey(it)] = TableValue(
                containerType = ResourceKey.LensInfoKey.Model,
                maxBleApiInt = 1023,
            )
        }
        BleUuids.generic0001.also {
            // This entry pairs with the endpoint0104 Manufacturer entry; at a combined value of
            // 1023 or less, this UUID is the one returned for LensInfoKey.Manufacturer.
            map[ContainerKey(it)] = TableValue(
                containerType = ResourceKey.LensInfoKey.Manufacturer,
                maxBleApiInt = 1023,
            )
        }
    }

    /**
     * System action identifiers cover 0 to 6. Identifier 4 is put last, which makes no difference
     * to lookup.
     */
    private fun addCommandEntries(map: HashMap<ContainerKey, TableValue>) {
        BleUuids.endpoint0201.also {
            map[ContainerKey(it, 0)] =TableValue(containerType = ResourceKey.SystemActionKey.SetClock)
            // Each action shares endpoint0201, so getContainerType needs the matching identifier
            // to tell them apart.
            map[ContainerKey(it, 1)] =
                TableValue(containerType = ResourceKey.SystemActionKey.AccessoriesScan)
            map[ContainerKey(it, 2)] =
                TableValue(containerType = ResourceKey.SystemActionKey.FactoryReset)
            map[ContainerKey(it, 3)] =
                TableValue(containerType = ResourceKey.SystemActionKey.EraseBonds)
            map[ContainerKey(it, 5)] =
                TableValue(containerType = ResourceKey.SystemActionKey.CancelTransfer)
            map[ContainerKey(it, 6)] =
                TableValue(containerType = ResourceKey.SystemActionKey.Reboot)
            map[ContainerKey(it, 4)] =
                TableValue(containerType = ResourceKey.SystemActionKey.ResetSettings)
        }

        // add ramp parameters
        BleUuids.endpoint0203.also {
            // Ramp status entries use identifiers 1 to 4 on endpoint0203.
            map[ContainerKey(it, 1)] =
                TableValue(containerType = ResourceKey.RampStatusKey.Settings)
            map[ContainerKey(it, 2)] =
                TableValue(containerType = ResourceKey.RampStatusKey.Status)
            map[ContainerKey(it, 3)] =
                TableValue(containerType = ResourceKey.RampStatusKey.Error)
            map[ContainerKey(it, 4)] =
                TableValue(containerType = ResourceKey.RampStatusKey.RampManual)
        }

        // add scan parameters
        BleUuids.endpoint0204.also {
            // Scanner entries use identifiers 1 to 3 on endpoint0204, so identifier 0 is not
            // registered.
            map[ContainerKey(it, 1)] = TableValue(containerType = ResourceKey.ScannerKey.State)
            map[ContainerKey(it, 2)] = TableValue(containerType = ResourceKey.ScannerKey.Register)
            map[ContainerKey(it, 3)] = TableValue(containerType = ResourceKey.ScannerKey.ScanState)
        }
        // Each of endpoint0205, endpoint0206 and endpoint0207 holds a single ResourceKey without
        // an identifier, so both lookup directions yield a null identifier.
        BleUuids.endpoint0205.also {
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceStateKey.Name)
        }
        BleUuids.endpoint0206.also {
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceStateKey.State)
        }
        BleUuids.endpoint0207.also {
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceStateKey.Errors)
        }
    }

    /**
     * Position entries split into one UUID without an identifier and one UUID with identifiers.
     */
    private fun addPositionEntries(map: HashMap<ContainerKey, TableValue>) {
        // request a new position
        BleUuids.endpoint0301.also {
            // endpoint0301 has no identifier and must be looked up with null.
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.LocationKey.RequestNewPosition)
        }

        // get the position, heading and quality
        BleUuids.endpoint0302.also {
            // Position, Heading and Quality share endpoint0302 with identifiers 1, 2 and 3.
            map[ContainerKey(it, 1)] = TableValue(containerType = ResourceKey.LocationKey.Position)
            map[ContainerKey(it, 2)] = TableValue(containerType = ResourceKey.LocationKey.Heading)
            map[ContainerKey(it, 3)] = TableValue(containerType = ResourceKey.LocationKey.Quality)
        }
    }

    /**
     * Both metadata UUIDs hold one ResourceKey each, with no identifier or version bounds.
     */
    private fun addMetaDataEntries(map: HashMap<ContainerKey, TableValue>) {
        // set the metadata input control
        BleUuids.endpoint0401.also {
            // endpoint0401 maps to PayloadKey.MetaData.
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.PayloadKey.MetaData)
        }

        // set the metadata payload input
        BleUuids.endpoint0402.also {
            // endpoint0402 maps to PayloadKey.Payload, the second key of the same PayloadKey
            // group.
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.PayloadKey.Payload)
        }
    }

    /**
     * Both data UUIDs are registered without identifiers, so findUuidForType returns a null
     * identifier for DataKey.Data and DataKey.Status.
     */
    private fun addDataEntries(map: HashMap<ContainerKey, TableValue>) {
        // set the file data input control
        BleUuids.endpoint0501.also {
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DataKey.Data)
        }
        BleUuids.endpoint0502.also {
            // DataKey.Status is its own ResourceKey, separate from DfuKey.Status in the bootloader
            // group, and resolves to endpoint0502.
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DataKey.Status)
        }
    }

    /**
     * App settings live on endpoint0202 with identifiers 0 to 10, even though endpoint0201 and
     * endpoint0203 are registered in addCommandEntries.
     */
    private fun addSettingsEntries(map: HashMap<ContainerKey, TableValue>) {
        // set the app setting parameters
        BleUuids.endpoint0202.also {
            // None of these entries has version bounds, so each setting resolves to endpoint0202
            // and its identifier for any container, or for none.
            map[ContainerKey(it, 0)] = TableValue(containerType = ResourceKey.AppSettingKey.AppState)
            map[ContainerKey(it, 1)] = TableValue(
                containerType = ResourceKey.AppSettingKey.LedBrightness,
            )
            map[ContainerKey(it, 2)] = TableValue(
                containerType = ResourceKey.AppSettingKey.LedTriggerTimeout,
            )
            map[ContainerKey(it, 3)] = TableValue(
                containerType = ResourceKey.AppSettingKey.AppActivityTimeout,
            )
            map[ContainerKey(it, 4)] = TableValue(
                containerType = ResourceKey.AppSettingKey.SleepTimeoutGpsOff,
            )
            map[ContainerKey(it, 5)] = TableValue(
                containerType = ResourceKey.AppSettingKey.SleepTimeoutGpsOn,
            )
            map[ContainerKey(it, 6)] = TableValue(
                containerType = ResourceKey.AppSettingKey.DeepSleepTimeout,
            )
            map[ContainerKey(it, 7)] = TableValue(
                containerType = ResourceKey.AppSettingKey.GpsValidityTimeout,
            )
            map[ContainerKey(it, 8)] = TableValue(
                containerType = ResourceKey.AppSettingKey.DeepSleepMode,
            )
            map[ContainerKey(it, 9)] = TableValue(
                containerType = ResourceKey.AppSettingKey.SleepTimeoutScannerConnected,
            )
            // Identifier 10 is the highest in use for endpoint0202; any higher identifier gives
            // null from getContainerType.
            map[ContainerKey(it, 10)] = TableValue(
                containerType = ResourceKey.AppSettingKey.AccessoryConnectionSleepTimeout,
            )
        }
    }

    /**
     * This group is put first by fillTable. Every entry is a UUID without an identifier and
     * without version bounds.
     */
    private fun addDeviceInfoEntries(map: HashMap<ContainerKey, TableValue>) {
        BleUuids.modelNumber.also {
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceInfoKey.ModelNumber)
        }
        BleUuids.deviceManufacturer.also {
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceInfoKey.Manufacturer)
        }
        BleUuids.serialNumber.also {
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceInfoKey.SerialNumber)
        }
        BleUuids.vendorFf01.also {
            // vendorFf01 maps to DeviceInfoKey.BleProtocolVersion.
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceInfoKey.BleProtocolVersion)
        }
        BleUuids.vendorFf02.also {
            // vendorFf02 maps to FwVersion.
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceInfoKey.FwVersion)
        }
        BleUuids.vendorFf03.also {
            map[ContainerKey(it)] = TableValue(
                containerType = ResourceKey.DeviceInfoKey.ConversionTableVersion,
            )
        }
        BleUuids.vendorFf04.also {
            map[ContainerKey(it)] = TableValue(
                containerType = ResourceKey.DeviceInfoKey.BuildInfo,
                            )
        }
        // FwVersionOld sits on the firmwareRevision UUID, apart from FwVersion on vendorFf02. Both
        // are unbounded, so each type always returns its own UUID.
        BleUuids.firmwareRevision.also {
            map[ContainerKey(it)] = TableValue(
                containerType = ResourceKey.DeviceInfoKey.FwVersionOld,
            )
        }
        BleUuids.vendorFf05.also {
            // FeatureFlags on vendorFf05 is the last entry put, and it becomes the last key in the
            // table built by fillTable.
            map[ContainerKey(it)] = TableValue(containerType = ResourceKey.DeviceInfoKey.FeatureFlags)
        }
    }
}
