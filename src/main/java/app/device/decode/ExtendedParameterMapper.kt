/*
 * Adapts BaseSettingMapper, built from the encoding table, error and permissions mappers, so that
 * decoded application settings come out as UnleashedSettingContainer.
 */
package app.device.decode

import app.setting.UnleashedSettingContainer
import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.SettingValue
import table.EncodingTableManager

/** Mapping manager for application settings */
class ExtendedParameterMapper(
    tableManager: EncodingTableManager,
    errorCodeMapper: ErrorMapper,
    permissionsMapper: PermissionsMapper
): BaseSettingMapper<ResourceKey.AppSettingKey, UnleashedSettingContainer>(tableManager, errorCodeMapper, permissionsMapper) {

    override fun newContainer(type: ResourceKey.AppSettingKey, permissions: Permissions,
                              currentCoded: SettingValue, defaultCoded: SettingValue,
                              allowedValues: List<SettingValue>
    ):
        UnleashedSettingContainer {
        // Fields are handed over in the order received; current and default values stay as coded
        // SettingValue entries and are not translated here.
        return UnleashedSettingContainer(
            type, permissions, currentCoded, defaultCoded, allowedValues
        )
    }
}
