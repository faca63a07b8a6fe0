/*
 * Each test builds a CharacteristicData from a service UUID, a characteristic UUID and int values
 * narrowed to bytes. It runs one mapper and checks the container that comes back. Mappers that
 * show values through a lookup get the TestTable loaded for the test, and those needing no table
 * are called directly.
 */
package app.device.decode

import analytics.FirmwareAnalytics
import app.camera3.BarcodeStateContainer
import app.camera3.CameraSerialNumberContainer
import app.camera3.CameraStatusPhotosRemainingContainer
import app.camera3.EvMeterContainer
import app.camera3.FwVersionContainer2
import app.crashlytics.CrashlyticsManager
import app.device.decode.BleCharacteristicResolver.BleUuids
import app.devices.ResourceProvider
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import table.TestTable
import java.util.UUID

/**
 * Characteristic bytes as a device sends them, decoded through the resolver (type and header byte)
 * and the mapper of their key.
 */
@RunWith(RobolectricTestRunner::class)
class CharacteristicDecodingTest {

    private val crashlytics = CrashlyticsManager()
    private val table = TestTable.load()

    /**
     * Each Int keeps only its low byte, so 255 and 0xFF both become the byte -1.
     */
    private fun ch(service: UUID, uuid: UUID, vararg data: Int) =
        CharacteristicData(service, uuid, data.map { it.toByte() }.toByteArray())

    /**
     * Each character becomes its UTF-16 code, which for these ASCII strings equals the byte sent.
     */
    private fun text(s: String) = s.map { it.code }.toIntArray()

    @Test
    fun firmwareVersionFromTwelveBytes() {
        val mapper = FirmwareVersionMapper3(FirmwareVersionMapper(crashlytics))
        // The twelve bytes split into three groups of four. 2,1,3,4 gives A; 1,4,0,7 gives B with
        // its 7 dropped; 255,0,0,0 gives C, shown as 0.0.0.
        val fw = mapper.parse(ch(BleUuids.deviceInfoService, BleUuids.vendorFf02, 2, 1, 3, 4, 1, 4, 0, 7, 255, 0, 0, 0)) as FwVersionContainer2
        // Beta is kept from major 2 on only; major 255 is an unknown version.
        assertEquals("A 2.1.3 beta 4\nB 1.4.0\nC 0.0.0", fw.formatVersions())
    }

    @Test
    fun oldFirmwareVersionFromTheStandardRevisionText() {
        // The revision text has three dash-separated major.minor parts, and each gets patch 0.
        val fw = OldFirmwareVersionMapper.parse(ch(BleUuids.deviceInfoService, BleUuids.firmwareRevision, *text("1.2-3.4-5.6")))!!
        assertEquals("A 1.2.0\nB 3.4.0\nC 5.6.0", fw.formatVersions())
    }

    @Test
    fun cameraSerialNumberIsTheTextAfterTheIdentifier() {
        // The leading 4 is the identifier, and the trailing 0 ends the text without becoming part
        // of it.
        val serial = TextValueMapper(crashlytics).parse(ch(BleUuids.endpoint0100, BleUuids.endpoint0104, 4, *text("0123456"), 0))
        assertEquals("0123456", (serial as CameraSerialNumberContainer).serialNumber)
    }

    @Test
    fun cameraModelIsLookedUpInTheManufacturersTable() {
        val context = RuntimeEnvironment.getApplication()
        val mapper = CameraModelMapper(table, ResourceProvider(context), FirmwareAnalytics(context))
        // Identifier 2, then the model byte 52, which is 0x34.
        val data = ch(BleUuids.endpoint0100, BleUuids.endpoint0104, 2, 52)
        // With 1 as the last argument the byte is looked up in the table; with 0 it comes back as
        // hex text.
        assertEquals("EOS R5", mapper.createModel(ResourceKey.LensInfoKey.Model, data, true, 1).model)
        assertEquals("0x34", mapper.createModel(ResourceKey.LensInfoKey.Model, data, true, 0).model)
    }

    @Test
    fun batteryLevelIsShownThroughTheTable() {
        // Identifier 5 with value 3, which the table shows as 75%.
        val battery = BatteryLevelMapper(table).parse(ch(BleUuids.endpoint0100, BleUuids.endpoint0103, 5, 3))!!
        assertEquals("75%", battery.spannableText.toString())
    }

    @Test
    fun remainingShotsAreTwoBytesAndFfMeansUnknown() {
        fun shots(vararg data: Int) =
            (OptionalValueMapper.parse(ch(BleUuids.endpoint0100, BleUuids.endpoint0103, 3, *data))!!).remainingPhotos
        // Big-endian: 0x01, 0x2C is 256 + 44 = 300.
        assertEquals(300, shots(0x01, 0x2C))
        // 0xFF, 0x00 gives UNKNOWN_COUNT, not 65280.
        assertEquals(CameraStatusPhotosRemainingContainer.UNKNOWN_COUNT, shots(0xFF, 0x00))
    }

    @Test
    fun evMeterFlagsKeepTheirMeaning() {
        // Byte 60 becomes EV 10, and flag byte 0x02 sets visible but not blinking.
        val ev = CalibrationMapper.parse(ch(BleUuids.endpoint0100, BleUuids.endpoint0103, 1, 60, 0x02)) as EvMeterContainer
        assertEquals(10f, ev.evMeter)
        assertTrue(ev.isVisible)
        assertFalse(ev.isBlinking)
    }

    @Test
    fun aBarcodeSplitOverTwoPacketsJoinsTheirTextsWithoutTheirHeaders() {
        // Each packet: total length, start number, then text.
        val first = BarcodeMapper.updateBarcode(ResourceKey.DataKey.Data,
            ch(BleUuids.endpoint0500, BleUuids.endpoint0501, 5, 0, *text("ABC")), false, null)
        // The second packet starts at 3, right after ABC, and is passed the first result so the
        // two texts join to the total length 5.
        val whole = BarcodeMapper.updateBarcode(ResourceKey.DataKey.Data,
            ch(BleUuids.endpoint0500, BleUuids.endpoint0501, 5, 3, *text("DE")), false, first)
        assertEquals("ABCDE", whole.barcode)
    }

    @Test
    fun barcodeStatusHasNoHeaderAndDecodesPermissionBits() {
        val context = RuntimeEnvironment.getApplication()
        val errorMapper = ErrorMapper(ConstantTableMapper(table, crashlytics), ResourceProvider(context), table, crashlytics)
        // The trailing 0xC0 sets the top two bits, read as available and writeable, and 5 comes
        // out as the timeout.
        val status = ConfigMapper(PermissionsMapper(errorMapper))
            .parse(ch(BleUuids.endpoint0500, BleUuids.endpoint0502, 2, 5, 0xC0)) as BarcodeStateContainer
        assertEquals(5, status.timeout)
        assertTrue(status.permissions.available && status.permissions.writeable)
    }
}
