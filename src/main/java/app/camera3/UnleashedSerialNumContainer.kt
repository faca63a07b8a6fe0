package app.camera3

import app.settings2.ResourceKey.DeviceInfoKey

class UnleashedSerialNumContainer(
	val serialNumber: String?
) : TextContainer(
	type = serialNumberType,
	content = serialNumber
) {

	companion object {
		val serialNumberType = DeviceInfoKey.SerialNumber
	}

	/**
	 * Compares only serialNumber, the value also passed up as content. Two nulls are equal, and null
	 * hashes to 0.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is UnleashedSerialNumContainer) return false

		if (serialNumber != other.serialNumber) return false

		return true
	}

	override fun hashCode(): Int {
		return serialNumber?.hashCode() ?: 0
	}

	override fun toString(): String {
		return "UnleashedSerialNumContainer(serialNumber=$serialNumber)"
	}
}
