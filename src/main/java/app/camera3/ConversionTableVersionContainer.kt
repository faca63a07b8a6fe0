/*
 * Carries the device's conversion table version as a major and minor integer pair, filed under the
 * ConversionTableVersion device info key, with equality over both numbers.
 */
package app.camera3

import app.settings2.ResourceKey

class ConversionTableVersionContainer(val major: Int, val minor: Int) :
        ProtocolContainer(ResourceKey.DeviceInfoKey.ConversionTableVersion) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConversionTableVersionContainer) return false

        if (major != other.major) return false
        if (minor != other.minor) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is 31 × major + minor, so version 2.5 gives 67.
        var result = major
        result = 31 * result + minor
        return result
    }

    override fun toString(): String {
        return "ConversionTableVersionContainer(major=$major, minor=$minor)"
    }

    companion object {
        val type: ResourceKey = ResourceKey.DeviceInfoKey.ConversionTableVersion
    }
}
