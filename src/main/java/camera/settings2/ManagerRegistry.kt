/*
 * Holds thirteen collaborators passed in through the constructor and exposes each one as a
 * read-only property. It has no methods or logic, so all behaviour lives in the objects it groups.
 */
package camera.settings2

import android.bluetooth.BluetoothManager
import app.ble.parse.CharacteristicParser
import app.bluetooth.BluetoothConnector
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.search.DeviceSearchManager
import app.storage.localsource.UnleashedLocalSource
import app.device.decode.FirmwareVersionMapper
import app.device.decode.FirmwareVersionMapper3
import firmware.update.FirmwareUpdateManager
import table.EncodingTableManager
import transfer.TransferPayloadHandler
import app.crashlytics.CrashlyticsManager

/**
 * Both bleManager, of the app's BluetoothConnector type, and bluetoothManager, the Android
 * platform service, are kept here, as are two firmware version mappers of separate types.
 */
class ManagerRegistry(
	val bleManager: BluetoothConnector,
	val deviceSearchManager: DeviceSearchManager,
	val crashlyticsManager: CrashlyticsManager,
	val tableManager: EncodingTableManager,
	val characteristicParseHelper: CharacteristicParser,
	val transferPayloadHandler: TransferPayloadHandler,
	val unleashedFwVersionMapper: FirmwareVersionMapper3,
	val firmwareUpdateManager: FirmwareUpdateManager,
	val unleashedLocalSource: UnleashedLocalSource,
	val uiDataProvider: CameraSettingsProvider,
	val bluetoothManager: BluetoothManager,
	val fwVersionMapper: FirmwareVersionMapper,
	val resourcesManager: ResourceProvider
)
