/*
 * Specialises BaseSettingMapper for camera settings. Decoded results are wrapped in
 * CameraSettingContainer, and readCodedValue goes the other way, producing characteristic data for
 * a setting key and one coded index.
 */
package app.device.decode

import app.camera3.CameraSettingContainer
import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.SettingValue
import bluetooth.CharacteristicData
import table.EncodingTableManager

/** Mapping manager for basic settings via the encoding table */
class ParameterMapper(
    tableManager: EncodingTableManager,
    errorCodeMapper: ErrorMapper,
    permissionsMapper: PermissionsMapper
): BaseSettingMapper<ResourceKey.CameraSettingKey, CameraSettingContainer>(tableManager, errorCodeMapper, permissionsMapper) {

    override fun newContainer(
        type: ResourceKey.CameraSettingKey,
        permissions: Permissions,
        currentCoded: SettingValue,
        defaultCoded: SettingValue,
        allowedValues: List<SettingValue>
    ): CameraSettingContainer {
        return CameraSettingContainer(
            type, permissions, currentCoded, defaultCoded, allowedValues
        )
    }

    fun readCodedValue(type: ResourceKey.CameraSettingKey, index: Int): CharacteristicData {
        // Delegates to the inherited builder with a one-element list, so exactly one index is
        // encoded for the given key.
        return buildCharacteristicForType(type, listOf(index))
    }
}
