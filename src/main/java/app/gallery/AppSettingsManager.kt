/*
 * Keeps application settings in two places at once: each write goes to shared preferences and
 * replaces the matching entry in the catalog's settings map, after which registered listeners
 * receive the updated setting. Index-based and free-text writes both look the setting up first, so
 * an unknown identifier causes no write at all. The typed getters bypass the catalog and read
 * preferences directly with fixed keys and defaults, parsing the stored strings into numbers or
 * booleans.
 */
package app.gallery

import app.ble.uuidtable.SettingsCatalog
import app.device.decode.ValueFactory
import app.devices.ResourceProvider
import app.settings2.AppSetting
import app.settings2.UnleashedSettingsData
import app.logging.Logger

class AppSettingsManager(
    resourcesManager: ResourceProvider,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val settingValueMapper: ValueFactory
) {

    private val listeners = mutableListOf<SettingsListener>()
    /**
     * The catalog is handed this manager while it is still being constructed; property
     * initializers run in declaration order, so the listeners list already exists at that point
     * but settingsStore itself is not yet assigned.
     */
    private val settingsStore = SettingsCatalog(resourcesManager, this, settingValueMapper)

    interface SettingsListener {
        fun onSettingChanged(setting: AppSetting)
    }

    /**
     * Saves the valueText of the allowed value at selectedIndex; when the setting has no allowed
     * values or that entry is null, an empty string is saved instead.
     */
    fun selectOption(identifier: String, selectedIndex: Int) {
        getSettingByIdentifier(identifier)?.let { setting: AppSetting ->
            saveSetting(
                setting.identifier,
                setting.allowedValues?.get(selectedIndex)?.valueText ?: ""
            )
        }
    }

    fun setSettingValue(identifier: String, wishValue: String){
        getSettingByIdentifier(identifier)?.let { setting ->
            saveSetting(setting.identifier, wishValue)
        }
    }

    private fun saveSetting(identifier: String, value: String) {
        sharedPreferencesManager.putString(identifier, value)
        // Only an existing map entry is replaced, by a copy whose current value is rebuilt from
        // the string with createSettingValue; if the identifier is not a map key, the map stays
        // unchanged and notifyListeners finds nothing, so no listener is called.
        settingsStore.getSettingsMap()[identifier]?.let { setting: AppSetting ->
            settingsStore.getSettingsMap()[identifier] = setting.copy(
                setting.identifier, setting.deviceSpecificId, setting.section, settingValueMapper.createSettingValue(value, null), setting.defaultValue, setting.allowedValues, setting.uiType, setting.explanation
            )
        }
        notifyListeners(identifier)
    }

    /**
     * Each listener receives the setting read fresh from the map, which is the copy saveSetting
     * has just stored.
     */
    private fun notifyListeners(app_specific_id: String){
        listeners.forEach { listener ->
            settingsStore.getSettingsMap()[app_specific_id]?.let { setting -> listener.onSettingChanged(setting) }
        }
    }

    fun getAllSettings(): Map<String, AppSetting> {
        return settingsStore.getSettingsMap()
    }

    fun addListener(listener: SettingsListener) {
        // Duplicate registration is ignored, so a listener is called at most once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: SettingsListener) {
        listeners.remove(listener)
    }

    fun getGpsAccuracyThreshold(): Int {
        val value = sharedPreferencesManager.getString("GpsAccuracyThreshold", "1000");

        // Any parse failure falls back to 1000 after logging; for example, a stored value of
        // "12.5" cannot become an Int, so 1000 is returned.
        return try {
            value.toInt()
        } catch (e: Exception) {
            Logger.log("couldn't parse GpsAccuracyThreshold to integer, value -> $value")
            1000
        }
    }

    /**
     * toBoolean gives true only for "true" in any letter case; any other stored text, such as
     * "yes" or "1", gives false even though the default is "true".
     */
    fun isBarcodeHapticFeedbackEnabled(): Boolean {
        return sharedPreferencesManager.getString("EnableBarcodeHapticFeedback", "true").toBoolean();
    }

    fun isBarcodeAudioFeedbackEnabled(): Boolean {
        return sharedPreferencesManager.getString("EnableBarcodeAudioFeedback", "true").toBoolean();
    }

    fun getRfidByteOrder(): String {
        return sharedPreferencesManager.getString("RFIDByteOrder", "Standard");
    }

    fun getRfidTagFilter(): String {
        return sharedPreferencesManager.getString("RFIDTagFilter", "All");
    }

    fun isAppendButtonDisabled(): Boolean {
        return sharedPreferencesManager.getString("IsAppendButtonDisabled", "true").toBoolean();
    }

    fun getRfidScanMethod(): String {
        return sharedPreferencesManager.getString("RFIDScanMethod", "Single Scan");
    }

    fun isHideShutterButtonDisabled(): Boolean {
        return sharedPreferencesManager.getString("DisableHideShutterButton", "false").toBoolean();
    }

    /**
     * Scans every map value and returns the first whose own identifier matches, or null if none
     * does; it compares the setting's identifier field, not the map key.
     */
    fun getSettingByIdentifier(identifier: String): AppSetting? {
        return settingsStore.getSettingsMap().filter { it.value.identifier == identifier }.entries.firstOrNull()?.value
    }

    /**
     * Copies the setting's fields into the display model, passing null as the second argument and
     * true for both boolean flags.
     */
    fun toDisplayModel(appSetting: AppSetting): UnleashedSettingsData {
        return UnleashedSettingsData(
            appSetting.identifier, null, appSetting.title, appSetting.explanation, appSetting.currentValue, appSetting.defaultValue, appSetting.allowedValues, appSetting.uiType, true, true, appSetting.section
        )
    }

    fun isTextDetectionEnabled(): Boolean {
        return sharedPreferencesManager.getString("IsTextDetectionEnabled", "false").toBoolean()
    }

}
