package app.settings2

/**
 * One app-wide setting (kept in SharedPreferences, not on a device), as built by SettingsCatalog
 * and swapped for a copy holding the new value by AppSettingsManager when it is saved. Buttons
 * carry no values: currentValue, defaultValue and allowedValues are null.
 */
data class AppSetting(
    val identifier: String,
    val deviceSpecificId: String? = null,
    val section: SettingSection,
    val currentValue: SettingValue?,
    val defaultValue: SettingValue?,
    val allowedValues: List<SettingValue>?,
    val uiType: SettingUiType,
    val explanation: String,
    val title: String
)
