/*
 * Gives StringSettingMapper the name key as its default type and wraps the decoded text, null
 * included, in an UnleashedNameContainer.
 */
package app.device.decode

import app.crashlytics.CrashlyticsManager
import app.camera3.UnleashedNameContainer
import app.settings2.ResourceKey

/** Settings container mapper for current Unleashed name */
class SerialCodeMapper(crashlyticsManager: CrashlyticsManager):
    StringSettingMapper<ResourceKey.DeviceStateKey, UnleashedNameContainer>(crashlyticsManager) {

    override fun getDefaultType(): ResourceKey.DeviceStateKey {
        return UnleashedNameContainer.nameType
    }

    override fun fromString(type: ResourceKey.DeviceStateKey, name: String?): UnleashedNameContainer {
        // Passing any other device state key throws IllegalArgumentException.
        require(type == UnleashedNameContainer.nameType)

        return UnleashedNameContainer(name)
    }
}
