package app.settings2

import app.devices.ResourceProvider
import com.jallalio.unleashed.R

/**
 * An accessory known to a device. The device's accessory state reports its type and the imager,
 * aimer and light flags; the stored form (entity.AccessoryEntity) keeps the type, the ready,
 * connected and enabled flags and the name. Fields a source does not carry keep their defaults.
 */
data class Accessory(
    val id: Int,
    val type: Int,
    val isReady: Boolean = false,
    val isConnected: Boolean = false,
    val isEnabled: Boolean = false,
    val name: String = "",
    val hasImager: Boolean = false,
    val hasAimer: Boolean = false,
    val hasLight: Boolean = false,
) {
    /** The picture the edit screen shows for an accessory. */
    val iconRes: Int get() = R.mipmap.img_devicetest_device_off

    /** The accessory's state as the edit screen's button shows it. */
    val statusText: String
        get() = when {
            isConnected -> "Connected"
            isReady -> "Ready"
            else -> "Not connected"
        }

    companion object {
        /** An accessory the device has not reported: not enabled, named by the app. */
        fun create(resources: ResourceProvider): Accessory =
            Accessory(id = -1, type = -1, name = resources.getString(R.string.accessory_default_name))
    }
}
