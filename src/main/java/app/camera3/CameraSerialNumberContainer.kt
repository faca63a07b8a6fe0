package app.camera3

import app.settings2.ResourceKey.LensInfoKey

class CameraSerialNumberContainer(
    val serialNumber: String?
) : TextContainer(
    type = serialNumberType,
    content = serialNumber
) {

    companion object {
        val serialNumberType = LensInfoKey.SerialNumber
    }

    /**
     * Compares only serialNumber, which is also passed up as content. Two nulls are equal and hash
     * to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraSerialNumberContainer) return false

        if (serialNumber != other.serialNumber) return false

        return true
    }

    override fun hashCode(): Int {
        return serialNumber?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CameraSerialNumberContainer(serialNumber=$serialNumber)"
    }
}
