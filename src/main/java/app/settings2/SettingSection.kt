/*
 * Fixed set of settings sections, each a singleton with a title string resource and a sort
 * position.
 */
package app.settings2


import com.jallalio.unleashed.R
/**
 * order runs 0 to 5 with no repeats, so sorting by it gives General through Advanced.
 */
sealed class SettingSection(val titleResId: Int, val order: Int) {
    object GeneralSection : SettingSection(R.string.general_section_title, 0)
    object DisplaySection : SettingSection(R.string.display_section_title, 1)
    object ConnectionSection : SettingSection(R.string.connection_section_title, 2)
    object StorageSection : SettingSection(R.string.storage_section_title, 3)
    object AboutSection : SettingSection(R.string.about_settings_section_title, 4)
    object AdvancedSection : SettingSection(R.string.advanced_section_title, 5)
}
