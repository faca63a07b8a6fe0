/*
 * Immutable GPS settings: a 10000 interval, with every flag off by default.
 */
package device.settings

data class DeviceGpsSettings(
    val interval: Int = 10000,
    val isCameraOn: Boolean = false,
    val isLocationEnabled: Boolean = false,
    val isOnlyPhoneGps: Boolean = false
)
