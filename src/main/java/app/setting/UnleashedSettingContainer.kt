/*
 * Data class that holds an app setting's key, permissions, current, default and allowed values,
 * each passed unchanged to SettingContainer; it adds value equality and copy.
 */
package app.setting

import app.camera3.SettingContainer
import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.SettingValue

data class UnleashedSettingContainer(
        override val type: ResourceKey.AppSettingKey,
        override val permissions: Permissions,
        override val currentValue: SettingValue,
        override val defaultValue: SettingValue,
        override val allowedValues: List<SettingValue>
) : SettingContainer(
        type,
        permissions,
        currentValue,
        defaultValue,
        allowedValues
)
