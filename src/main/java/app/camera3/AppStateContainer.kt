/*
 * Wraps an integer app state and its permissions under the fixed AppSettingKey.AppState key, with
 * value equality over those two fields.
 */
package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.ResourceKey.AppSettingKey

class AppStateContainer(
	val permissions: Permissions,
	val appState: Int,
) : ProtocolContainer(
	type = appStateType
) {

	companion object {
		val appStateType: ResourceKey = AppSettingKey.AppState
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is AppStateContainer) return false

		if (permissions != other.permissions) return false
		if (appState != other.appState) return false

		return true
	}

	/**
	 * Mixes the two fields with the usual 31 multiplier; the key is left out because every
	 * instance shares the same one.
	 */
	override fun hashCode(): Int {
		var result = permissions.hashCode()
		result = 31 * result + appState.hashCode()
		return result
	}

	override fun toString(): String {
		return "UnleashedAppStateContainer(permissions=$permissions, appState=$appState)"
	}
}
