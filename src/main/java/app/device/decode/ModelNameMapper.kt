/*
 * Gives StringSettingMapper the model number key as its default type and wraps the decoded text,
 * which may be null, in an UnleashedModelNumberContainer.
 */
package app.device.decode

import app.crashlytics.CrashlyticsManager
import app.camera3.UnleashedModelNumberContainer
import app.settings2.ResourceKey

/** Settings container mapper for current Unleashed model */
class ModelNameMapper(crashlyticsManager: CrashlyticsManager):
    StringSettingMapper<ResourceKey.DeviceInfoKey, UnleashedModelNumberContainer>(crashlyticsManager) {

    override fun getDefaultType(): ResourceKey.DeviceInfoKey {
        return UnleashedModelNumberContainer.modelNumberType
    }

    override fun fromString(type: ResourceKey.DeviceInfoKey, modelNumber: String?):
        UnleashedModelNumberContainer {
        // Any other device info key throws IllegalArgumentException.
        require(type == UnleashedModelNumberContainer.modelNumberType)

        return UnleashedModelNumberContainer(modelNumber)
    }
}
