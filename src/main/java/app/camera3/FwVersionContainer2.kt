/*
 * Bundles three firmware versions (stm, nordic, bootloader) under DeviceInfoKey.FwVersion, formats
 * them as labelled lines and orders bundles against each other. Equality and hashing cover the
 * three versions. The ordering compares each part and reduces the results to 1, -1 or 0, returning
 * -2 when a comparison throws.
 */
package app.camera3

import app.settings2.ResourceKey
import app.settings2.ResourceKey.DeviceInfoKey
import app.settings2.ResourceKey.DfuKey

class FwVersionContainer2(
	val stmVersion: FwVersionContainer,
	val nordicVersion: FwVersionContainer,
	val bootloaderVersion: FwVersionContainer
) : ProtocolContainer(
	type = fwVersionProperty
), Comparable<FwVersionContainer2> {
	companion object {
		val fwVersionProperty: ResourceKey = DeviceInfoKey.FwVersion

		val fwVersionType = DfuKey.FWVersion

		val fwVersionOldProperty = DeviceInfoKey.FwVersionOld
	}

	fun formatVersions() : String {
		// Labels the parts A, B and C in stm, nordic, bootloader order, one per line, using each
		// part's toString.
		return "A $stmVersion\nB $nordicVersion\nC $bootloaderVersion"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is FwVersionContainer2) return false

		if (stmVersion != other.stmVersion) return false
		if (nordicVersion != other.nordicVersion) return false
		if (bootloaderVersion != other.bootloaderVersion) return false

		return true
	}

	override fun hashCode(): Int {
		var result = stmVersion.hashCode()
		result = 31 * result + nordicVersion.hashCode()
		result = 31 * result + bootloaderVersion.hashCode()
		return result
	}

	override fun compareTo(other: FwVersionContainer2): Int {
		return try {
			val compA = this.bootloaderVersion.compareTo(other.bootloaderVersion)
			val compB = this.nordicVersion.compareTo(other.nordicVersion)
			val compS = this.stmVersion.compareTo(other.stmVersion)
			when {
				// A newer part outweighs an older one: if bootloader is older but stm is newer,
				// the result is still 1.
				compA > 0 || compB > 0 || compS > 0 -> 1 //One of these versions is newer than the supplied version, therefore I am newer.
				compA < 0 || compB < 0 || compS < 0 -> -1 //One of these versions is older than the supplied version, there I am older.
				else -> 0 //The version are the same.
			}
		} catch (e: Exception) {
			e.printStackTrace()
			-2
		}
	}

	override fun toString(): String {
		return "UnleashedFwVersionContainer(stm=$stmVersion, nordic=$nordicVersion, bootloader=$bootloaderVersion)"
	}
}
