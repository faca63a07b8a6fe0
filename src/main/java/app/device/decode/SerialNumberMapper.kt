/*
 * Gives StringSettingMapper the manufacturer key as its default type and wraps the decoded text,
 * which may be null, in an UnleashedManufacturerContainer.
 */
package app.device.decode

import app.crashlytics.CrashlyticsManager
import app.camera3.UnleashedManufacturerContainer
import app.settings2.ResourceKey

/** Settings container mapper for current Unleashed manufacturer */
class SerialNumberMapper(crashlyticsManager: CrashlyticsManager):
    StringSettingMapper<ResourceKey.DeviceInfoKey, UnleashedManufacturerContainer>(crashlyticsManager) {

    override fun getDefaultType(): ResourceKey.DeviceInfoKey {
        return UnleashedManufacturerContainer.manufacturerType
    }

    override fun fromString(
        type: ResourceKey.DeviceInfoKey,
        manufacturer: String?
    ): UnleashedManufacturerContainer {
        // Any other device info key throws IllegalArgumentException.
        require(type == UnleashedManufacturerContainer.manufacturerType)

        return UnleashedManufacturerContainer(manufacturer)
    }
}
