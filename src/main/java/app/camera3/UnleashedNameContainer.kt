/*
 * Holds a nullable device name under DeviceStateKey.Name, with equality and hashing by that name
 * alone.
 */
package app.camera3

import app.settings2.ResourceKey.DeviceStateKey

class UnleashedNameContainer(
	private val name: String?
) : ProtocolContainer(
	type = nameType
) {
	companion object {
		val nameType = DeviceStateKey.Name
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is UnleashedNameContainer) return false

		if (name != other.name) return false

		return true
	}

	override fun hashCode(): Int {
		// A null name hashes to 0, which matches equals, where two null names count as equal.
		return name?.hashCode() ?: 0
	}

	override fun toString(): String {
		return "UnleashedNameContainer(name=$name)"
	}
}
