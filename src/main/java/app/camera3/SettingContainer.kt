package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.SettingValue

abstract class SettingContainer(override val type: ResourceKey,
                              open val permissions: Permissions,
                              open val currentValue: SettingValue,
                              open val defaultValue: SettingValue,
                              open val allowedValues: List<SettingValue>) : ProtocolContainer(type)
{
    /**
     * Both flags are computed from permissions on every access, never stored; readable means
     * available.
     */
    val isWritable: Boolean
        get() = permissions.writeable

    val isReadable: Boolean
        get() = permissions.available
}
