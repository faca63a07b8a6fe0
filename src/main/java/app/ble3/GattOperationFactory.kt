package app.ble3

import android.bluetooth.BluetoothDevice
import app.ble.GattState
import app.ble2.CharacteristicListener
import app.ble2.ConnectionListener
import app.camera3.BleProtocolVersionContainer
import app.device.decode.BleCharacteristicResolver
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.settings2.ResourceKey
import app.unleashed.UnleashedDevice

/**
 * Builds the operation bundles a unit sends after connecting. Reads go only to characteristics
 * without an identifier byte (one value per characteristic); a subscription covers every key that
 * shares a characteristic, so each characteristic is subscribed once. Operations on
 * characteristics the device lacks end without effect.
 */
object GattOperationFactory {

    /** Read on the normal link once the protocol version is known. */
    private val protocolReadKeys: List<ResourceKey> = listOf(
        ResourceKey.DeviceInfoKey.Manufacturer,
        ResourceKey.DeviceInfoKey.ModelNumber,
        ResourceKey.DeviceInfoKey.SerialNumber,
        ResourceKey.DeviceInfoKey.FwVersion,
        ResourceKey.DeviceInfoKey.FwVersionOld,
        ResourceKey.DeviceInfoKey.ConversionTableVersion,
        ResourceKey.LensInfoKey.Manufacturer,
        ResourceKey.LensInfoKey.Model,
        ResourceKey.DeviceStateKey.Name,
    )

    /** Subscribed on the normal link. */
    private val notifyKeys: List<ResourceKey> = listOf(
        ResourceKey.CameraSettingKey.ProgramMode,
        ResourceKey.CameraControlKey.Trigger,
        ResourceKey.CameraStatusKey.EvMeter,
        ResourceKey.LensInfoKey.Manufacturer,
        ResourceKey.LensInfoKey.Model,
        ResourceKey.LensInfoKey.SerialNumber,
        ResourceKey.AppSettingKey.AppState,
        ResourceKey.RampStatusKey.Status,
        ResourceKey.ScannerKey.State,
        ResourceKey.DeviceStateKey.Name,
        ResourceKey.DeviceStateKey.State,
        ResourceKey.DeviceStateKey.Errors,
        ResourceKey.LocationKey.RequestNewPosition,
        ResourceKey.PayloadKey.MetaData,
        ResourceKey.PayloadKey.Payload,
    )

    /** Subscribed on the normal link of units that advertise the data service (autoConnect). */
    private val dataNotifyKeys: List<ResourceKey> = listOf(
        ResourceKey.DataKey.Data,
        ResourceKey.DataKey.Status,
    )

    /** Bootloader link: read once, and subscribed. */
    private val bootloaderReadKeys: List<ResourceKey> = listOf(ResourceKey.DfuKey.FWVersion)
    private val bootloaderNotifyKeys: List<ResourceKey> = listOf(
        ResourceKey.DfuKey.StmProgress,
        ResourceKey.DfuKey.Status,
    )

    /**
     * Reads on the bootloader link.
     */
    fun createReadOperations(unleashed: UnleashedDevice, listener: ConnectionListener): GattState =
        GattState(reads(unleashed, unleashed.bootloaderDevice, bootloaderReadKeys, null, listener))

    /**
     * Reads on the normal link; the version decides where the lens information is.
     */
    fun createProtocolOperations(
        unleashed: UnleashedDevice,
        listener: ConnectionListener,
        version: BleProtocolVersionContainer
    ): GattState =
        GattState(reads(unleashed, unleashed.getDevice2(), protocolReadKeys, version, listener))

    /**
     * Subscriptions on the bootloader link.
     */
    fun createCoreNotifyOperations(unleashed: UnleashedDevice): GattState =
        GattState(subscriptions(unleashed, unleashed.bootloaderDevice, bootloaderNotifyKeys, null))

    /**
     * Subscriptions on the normal link; the data service's only when autoConnect is set.
     */
    fun createOptionalNotifyOperations(
        unleashed: UnleashedDevice,
        version: BleProtocolVersionContainer,
        autoConnect: Boolean
    ): GattState {
        val keys = if (autoConnect) notifyKeys + dataNotifyKeys else notifyKeys
        return GattState(subscriptions(unleashed, unleashed.getDevice2(), keys, version))
    }

    /**
     * The subscription to the protocol version on the normal link; listener hears whether the
     * device accepted it.
     */
    fun createNotifyOperation(unleashed: UnleashedDevice, listener: CharacteristicListener): GattOperation {
        val details = BleCharacteristicResolver.resolveDetails(ResourceKey.DeviceInfoKey.BleProtocolVersion)
        return SetNotificationOperation(
            unleashed,
            unleashed.getDevice2(),
            details.serviceUUID,
            details.uuid,
            BleUuids.clientConfigUuid,
            listener = listener
        )
    }

    private fun details(keys: List<ResourceKey>, version: BleProtocolVersionContainer?) =
        keys.map { BleCharacteristicResolver.resolveDetails(it, version) }
            .distinctBy { it.serviceUUID to it.uuid }

    private fun reads(
        unleashed: UnleashedDevice,
        device: BluetoothDevice,
        keys: List<ResourceKey>,
        version: BleProtocolVersionContainer?,
        listener: ConnectionListener
    ): List<GattOperation> =
        details(keys, version)
            .filter { it.identifier == null }
            .map { ReadCharacteristicOperation(unleashed, device, it.serviceUUID, it.uuid, listener) }

    private fun subscriptions(
        unleashed: UnleashedDevice,
        device: BluetoothDevice,
        keys: List<ResourceKey>,
        version: BleProtocolVersionContainer?
    ): List<GattOperation> =
        details(keys, version)
            .map { SetNotificationOperation(unleashed, device, it.serviceUUID, it.uuid, BleUuids.clientConfigUuid) }
}
