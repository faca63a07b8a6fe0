/*
 * Describes one setting for display: identifier, texts, current, default and allowed
 * SettingValues, UI type, section and flags; the allowed list and its entries may each be null.
 */
package app.settings2

data class UnleashedSettingsData(
    val identifier          :         String,
    val containerType       :  ResourceKey?,
    val settingsTitle       :         String,
    val settingsExplanation :         String,
    val currentValue        : SettingValue?,
    val defaultValue        : SettingValue?,
    val allowedValues       : List<SettingValue?>?,
    val settingsUiType      :  SettingUiType,
    val isAvailable         :       Boolean,
    val isAppSettings       :       Boolean,
    val section             : SettingSection
)
