/*
 * Checks the mapping between BLE characteristics and resource keys in both directions. resolve
 * builds a CharacteristicData from a service, a characteristic and bytes, and returns the
 * resolver's key paired with a Boolean. findUuidForType maps a key and protocol version back to a
 * characteristic.
 */
package app.ble.uuidtable

import app.camera3.BleProtocolVersionContainer
import app.device.decode.BleCharacteristicResolver
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import org.junit.Assert.assertEquals
import org.junit.Test

class UuidTypeTableTest {

    /**
     * Each Int is narrowed to a byte, so 0x81 arrives as a negative byte.
     */
    private fun resolve(service: java.util.UUID, uuid: java.util.UUID, vararg data: Int) =
        BleCharacteristicResolver.resolveTypeAndIdentifier(
            CharacteristicData(service, uuid, data.map { it.toByte() }.toByteArray())
        )

    @Test
    fun standardDeviceInformationGivesModelAndSerialNumberWithoutHeader() {
        // "5A" would read as identifier 0x35 (a camera setting) if device info had a header byte.
        val text = "5A".map { it.code }.toIntArray()
        assertEquals(ResourceKey.DeviceInfoKey.ModelNumber to false, resolve(BleUuids.deviceInfoService, BleUuids.modelNumber, *text))
        assertEquals(ResourceKey.DeviceInfoKey.SerialNumber to false, resolve(BleUuids.deviceInfoService, BleUuids.serialNumber, *text))
    }

    @Test
    fun cameraSettingsStatusAndControlAreToldApartByTheirIdentifier() {
        // Identical bytes 3, 0 resolve to different keys on 0101 and 0103, so the characteristic,
        // not just the data, selects the key family.
        assertEquals(ResourceKey.CameraSettingKey.Iso to true, resolve(BleUuids.endpoint0100, BleUuids.endpoint0101, 3, 0))
        assertEquals(ResourceKey.CameraStatusKey.PhotosRemaining to true, resolve(BleUuids.endpoint0100, BleUuids.endpoint0103, 3, 0))
        assertEquals(ResourceKey.CameraControlKey.Trigger to true, resolve(BleUuids.endpoint0100, BleUuids.endpoint0102, 0x81, 0))
    }

    @Test
    fun lensModelCharacteristicFollowsTheProtocolVersion() {
        val model = ResourceKey.LensInfoKey.Model
        // Version 3.255 still expects generic0002 with null; version 4.0 moves the key to
        // endpoint0104 with 2.
        assertEquals(BleUuids.generic0002 to null, UuidTypeTable.findUuidForType(model, BleProtocolVersionContainer(3, 255)))
        assertEquals(BleUuids.endpoint0104 to 2, UuidTypeTable.findUuidForType(model, BleProtocolVersionContainer(4, 0)))
    }
}
