/*
 * Holds a nullable manufacturer string under DeviceInfoKey.Manufacturer and defines no equality of
 * its own.
 */
package app.camera3

import app.settings2.ResourceKey.DeviceInfoKey

class UnleashedManufacturerContainer(
    val manufacturer: String?,
) : ProtocolContainer(
    type = manufacturerType
) {

    companion object {
        val manufacturerType = DeviceInfoKey.Manufacturer
    }
}
