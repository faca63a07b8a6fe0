/*
 * Holds a BLE protocol version as a major and a minor number under the device-info
 * BleProtocolVersion key, with value equality and a way to pack both numbers into one Int.
 */
package app.camera3

import app.settings2.ResourceKey

class BleProtocolVersionContainer (val major: Int, val minor: Int) : ProtocolContainer(
    BLE_PROTOCOL_VERSION) {

    fun getCombinedValue() : Int{
        // A major of -1 returns -1 whatever the minor is, so that marker passes through unchanged.
        if (major == -1) return -1

        // Major is shifted above the low byte and minor is added below it, so version 2.3 gives (2
        // shl 8) + 3 = 515.
        return (major shl 8) + minor
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BleProtocolVersionContainer) return false

        if (major != other.major) return false
        if (minor != other.minor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        return result
    }

    override fun toString(): String {
        return "BleProtocolVersionContainer(major=$major, minor=$minor)"
    }

    companion object {
        private val BLE_PROTOCOL_VERSION: ResourceKey = ResourceKey.DeviceInfoKey.BleProtocolVersion

        fun getBleProtocolVersionType(): ResourceKey {
            return BLE_PROTOCOL_VERSION
        }
    }
}
