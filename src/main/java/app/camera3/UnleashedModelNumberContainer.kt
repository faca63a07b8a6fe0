/*
 * Holds a nullable model number string under the fixed DeviceInfoKey.ModelNumber key.
 */
package app.camera3

import app.settings2.ResourceKey.DeviceInfoKey

class UnleashedModelNumberContainer(
	val modelNumber: String?
) : ProtocolContainer(
	type = modelNumberType
) {
	companion object {
		val modelNumberType = DeviceInfoKey.ModelNumber
	}
}
