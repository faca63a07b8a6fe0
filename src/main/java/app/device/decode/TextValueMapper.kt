/*
 * Gives StringSettingMapper the lens serial number key as its default type and wraps the decoded
 * text, null included, in a CameraSerialNumberContainer.
 */
package app.device.decode

import app.crashlytics.CrashlyticsManager
import app.camera3.CameraSerialNumberContainer
import app.settings2.ResourceKey

/** Settings container mapper for current serial number */
class TextValueMapper(crashlyticsManager: CrashlyticsManager):
    StringSettingMapper<ResourceKey.LensInfoKey, CameraSerialNumberContainer>(crashlyticsManager) {

    override fun getDefaultType(): ResourceKey.LensInfoKey {
        return CameraSerialNumberContainer.serialNumberType
    }

    override fun fromString(type: ResourceKey.LensInfoKey, serialNumber: String?): CameraSerialNumberContainer {
        // Any other lens info key throws IllegalArgumentException.
        require(type == CameraSerialNumberContainer.serialNumberType)

        return CameraSerialNumberContainer(serialNumber)
    }
}
