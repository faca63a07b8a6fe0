/*
 * Switches a connected camera into a requested shooting mode over its settings protocol.
 * setAppMode reads the current and allowed value codes of the device's AppMode setting container
 * through getCurrentModes. It returns early when the mode is already active or not allowed.
 * Otherwise it encodes the mode with the mapper and sends it as an inline request. The request
 * counts as done when it yields a container accepted by ModeMatcher, that is, an AppMode setting
 * whose current code equals the requested one. containsMode reads the same allowed-code list
 * without changing anything.
 */
package app.gallery

import app.camera.settings.ShootMode
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.device.decode.ParameterMapper
import app.settings2.ResourceKey.CameraSettingKey
import app.unleashed.Unleashed
import bluetooth.CharacteristicData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppModeManager(private val cameraSettingMapper : ParameterMapper) {

    suspend fun setAppMode(device: Unleashed, mode: ShootMode): Boolean {
        // Runs on the default dispatcher, and returns false when the device has no AppMode setting
        // container to read from.
        return withContext(Dispatchers.Default) {
            val pair = getCurrentModes(device) ?: return@withContext false
            val current = pair.first
            val supported = pair.second

            when {
                current == mode.code -> true
                !supported.contains(mode.code) -> false
                else -> appModeInlineRequest(device, mode)
            }
        }
    }

    private fun getCurrentModes(device: Unleashed) : Pair<Int, List<Int>>? {
        val appMode = (device.getContainer(CameraSettingKey.AppMode) as? CameraSettingContainer) ?: return null
        val current = appMode.currentValue.valueCode
        val modes = appMode.allowedValues.map {
            it.valueCode
        }
        return Pair(current, modes)
    }


    fun containsMode(unleashed: Unleashed, vararg mode : ShootMode) : Boolean {
        val pair = getCurrentModes(unleashed) ?: return false
        val supported = pair.second
        // True if any allowed code equals the code of any passed mode, so calling it with no modes
        // gives false.
        return supported.firstOrNull {
            mode.firstOrNull { md ->
                md.code == it
            } != null
        } != null
    }

    private suspend fun appModeInlineRequest(device: Unleashed, mode: ShootMode?): Boolean {
        if (mode == null) {
            return false
        }
        val settingKey = CameraSettingKey.AppMode
        val codedValue: CharacteristicData = cameraSettingMapper.readCodedValue(settingKey, mode.code)
        val result = device.makeInlineRequest<CameraSettingContainer>(
            request = codedValue,
            containerType = settingKey,
            predicate = ModeMatcher(mode))
        // Success means the inline request returned a non-null container.
        return result != null
    }

    private class ModeMatcher(private val mode: ShootMode) : (ProtocolContainer?) -> Boolean {

        override fun invoke(container: ProtocolContainer?): Boolean {
            if (container is CameraSettingContainer && container.type == CameraSettingKey.AppMode) {
                return container.currentValue.valueCode == mode.code
            }
            return false
        }
    }
}
