/*
 * Gives StringSettingMapper the serial number key as its default type and builds an
 * UnleashedSerialNumContainer from the decoded text, passing a null string through as is.
 */
package app.device.decode

import app.crashlytics.CrashlyticsManager
import app.camera3.UnleashedSerialNumContainer
import app.settings2.ResourceKey

/** Settings container mapper for current Unleashed serial number */
class DeviceNameMapper(crashlyticsManager: CrashlyticsManager):
    StringSettingMapper<ResourceKey.DeviceInfoKey, UnleashedSerialNumContainer>(crashlyticsManager) {

    override fun getDefaultType(): ResourceKey.DeviceInfoKey {
        return UnleashedSerialNumContainer.serialNumberType
    }

    override fun fromString(type: ResourceKey.DeviceInfoKey, serialNumber: String?):
        UnleashedSerialNumContainer {
        // Any other device info key throws IllegalArgumentException, so callers must pass the
        // serial number key.
        require(type == UnleashedSerialNumContainer.serialNumberType)

        return UnleashedSerialNumContainer(serialNumber)
    }
}
