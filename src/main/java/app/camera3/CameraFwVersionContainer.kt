/*
 * Holds a major and minor firmware number for a given key, renders them as text and compares
 * instances by key and both numbers.
 */
package app.camera3

import app.settings2.ResourceKey
import app.settings2.ResourceKey.LensInfoKey

class CameraFwVersionContainer(
    override val type: ResourceKey,
    val major: Int,
    val minor: Int,
) : ProtocolContainer(type) {

    companion object {
        val firmwareVersionType: ResourceKey = LensInfoKey.FirmwareVersion

        const val SIZE = 8
    }

    /**
     * Joins the two numbers with a dot, so major 2 and minor 15 give "2.15"; no padding is added.
     */
    fun formatVersion(): String {
        return "$major.$minor"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraFwVersionContainer) return false

        if (type != other.type) return false
        if (major != other.major) return false
        if (minor != other.minor) return false

        return true
    }

    /**
     * Mixes type, major and minor with a 31 multiplier, so instances that are equal under equals
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + major
        result = 31 * result + minor
        return result
    }

    override fun toString(): String {
        return "CameraFwVersionContainer(type=$type, major=$major, minor=$minor)"
    }
}
