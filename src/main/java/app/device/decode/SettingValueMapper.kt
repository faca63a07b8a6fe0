package app.device.decode

/**
 * The screens' view models take the setting value factory under this name.
 */
typealias SettingValueMapper = ValueFactory
