/*
 * Carries a camera manufacturer as both text and a coded integer under the fixed
 * LensInfoKey.Manufacturer key; equality, hashing and text output use those two fields only.
 */
package app.camera3

import app.settings2.ResourceKey
import app.settings2.ResourceKey.LensInfoKey

class CameraManufacturerContainer(
    val manufacturer: String,
    val codedManufacturer: Int
) : ProtocolContainer(
    type = manufacturerType
) {

    companion object {
        val manufacturerType: ResourceKey = LensInfoKey.Manufacturer
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraManufacturerContainer) return false

        if (manufacturer != other.manufacturer) return false
        if (codedManufacturer != other.codedManufacturer) return false

        return true
    }

    /**
     * The key is left out of the hash because every instance uses the same one; the code is mixed
     * in with a 31 multiplier.
     */
    override fun hashCode(): Int {
        var result = manufacturer.hashCode()
        result = 31 * result + codedManufacturer.hashCode()
        return result
    }

    override fun toString(): String {
        return "CameraManufacturerContainer(manufacturer=$manufacturer, codedManufacturer=$codedManufacturer)"
    }
}
