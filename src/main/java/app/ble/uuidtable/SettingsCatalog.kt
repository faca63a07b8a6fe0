/*
 * Builds an ordered catalog of app settings as AppSetting entries, keyed by identifier, for a
 * settings screen to read. Each create method takes its title and explanation from
 * ResourceProvider. It runs three kinds of value through ValueFactory.createSettingValue: the
 * current value read from AppSettingsManager, a hard-coded default, and the allowed choices from a
 * choices object. The map is built lazily on the first getSettingsMap call, so stored values are
 * read at that moment and this class never re-reads them. Action entries with uiType BUTTON carry
 * no values at all.
 */
package app.ble.uuidtable


import com.jallalio.unleashed.R
import app.camera.settings.BooleanChoices
import app.camera.settings.BooleanChoicesB
import app.camera.settings.BooleanChoicesC
import app.camera.settings.BooleanChoicesD
import app.camera.settings.BooleanChoicesE
import app.camera.settings.IsoChoices
import app.camera.settings.MirrorModeChoices
import app.camera.settings.NfcTypeChoices
import app.camera.settings.ScanModeChoices
import app.device.decode.ValueFactory
import app.devices.ResourceProvider
import app.gallery.AppSettingsManager
import app.settings2.AppSetting
import app.settings2.SettingSection
import app.settings2.SettingUiType

/**
 * The three dependencies are used only inside the create methods, which run during the lazy build.
 * If a resource or settings read throws there, the exception leaves the first getSettingsMap call,
 * and lazy retries the build on the next access.
 */
class SettingsCatalog(
    private val resources: ResourceProvider,
    private val appSettings: AppSettingsManager,
    private val settingValueMapper: ValueFactory
) {
    /**
     * Built once, on first access. Current values are read from appSettings at that moment; later
     * only AppSettingsManager's saves replace an entry (with a copy holding the new value).
     */
    @get:JvmName("lazySettingsMap")
    private val settingsMap: MutableMap<String, AppSetting> by lazy { buildSettings() }

    /**
     * The delegated private property gets a JVM getter of its own, which the JvmName annotation
     * renames so it does not clash with this method's signature. The map returned is the catalog's
     * own instance, not a copy, so puts and removes by a caller change what every later caller
     * sees. The first call triggers buildSettings, and lazy's default synchronized mode builds it
     * only once.
     */
    fun getSettingsMap(): MutableMap<String, AppSetting> {
        return settingsMap
    }

    /**
     * LinkedHashMap keeps iteration in the order of the put calls below, which is the order a
     * screen walking the map will show. The map holds 14 entries: five SWITCH, four CONTAINER and
     * five BUTTON. Each key equals the identifier of the AppSetting stored under it, so renaming
     * one side alone makes lookup by key and by identifier disagree.
     */
    private fun buildSettings(): MutableMap<String, AppSetting> {
        return LinkedHashMap<String, AppSetting>().apply {
            put("GpsAccuracyThreshold", createGpsThresholdSetting())
            put("DisableHideShutterButton", createDisableHideShutterSetting())
            put("IsAppendButtonDisabled", createAppendButtonSetting())
            put("IsTextDetectionEnabled", createTextDetectionSetting())
            put("EnableBarcodeHapticFeedback", createHapticFeedbackSetting())
            put("EnableBarcodeAudioFeedback", createAudioFeedbackSetting())
            put("RFIDScanMethod", createScanMethodSetting())
            put("RFIDTagFilter", createTagFilterSetting())
            put("RFIDByteOrder", createByteOrderSetting())
            put("BarcodeLogsExport", createBarcodeExportSetting())
            put("BarocdeLogsDelete", createBarcodeDeleteLogsSetting())
            put("Reboot", createRebootSetting()) // Button
            put("Reset to Defaults", createResetDefaultsSetting()) //Button
            put("Factory Reset", createFactoryResetSetting()) // Button
        }
    }

    /**
     * Boolean entries share one pattern. Boolean.toString() yields "true" or "false", the same
     * literals used for the default, so the current and default values reach createSettingValue in
     * identical textual form. Here the default is "true", so a stored false produces an entry
     * whose current value differs from its default.
     */
    private fun createAppendButtonSetting(): AppSetting {
        return AppSetting(
            identifier = "IsAppendButtonDisabled",
            title = resources.getString(R.string.append_button_title),
            explanation = resources.getString(R.string.append_button_desc),
            currentValue = settingValueMapper.createSettingValue(
                appSettings.isAppendButtonDisabled().toString(), null
            ),
            defaultValue = settingValueMapper.createSettingValue("true", null),
            allowedValues = BooleanChoices.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.SWITCH,
            section = SettingSection.GeneralSection
        )
    }

    /**
     * Action entry: currentValue, defaultValue and allowedValues are all null, as in every BUTTON
     * entry, so consumers must handle these three fields as absent.
     */
    private fun createBarcodeDeleteLogsSetting(): AppSetting {
        return AppSetting(
            identifier = "BarocdeLogsDelete",
            title = resources.getString(R.string.barcode_delete_logs_title),
            explanation = resources.getString(R.string.barcode_delete_logs_desc),
            currentValue = null,
            defaultValue = null,
            allowedValues = null,
            uiType = SettingUiType.BUTTON,
            section = SettingSection.AdvancedSection
        )
    }

    /**
     * Unlike the append-button, audio and haptic entries, this one defaults to "false"; its
     * allowed values come from BooleanChoicesD.
     */
    private fun createDisableHideShutterSetting(): AppSetting {
        return AppSetting(
            identifier = "DisableHideShutterButton",
            title = resources.getString(R.string.disable_hide_shutter_button_title),
            explanation = "",
            currentValue = settingValueMapper.createSettingValue(
                appSettings.isHideShutterButtonDisabled().toString(), null
            ),
            defaultValue = settingValueMapper.createSettingValue("false", null),
            allowedValues = BooleanChoicesD.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.SWITCH,
            section = SettingSection.GeneralSection
        )
    }

    /**
     * Defaults to "true"; allowed values come from BooleanChoicesB, while haptic feedback uses
     * BooleanChoicesC.
     */
    private fun createAudioFeedbackSetting(): AppSetting {
        return AppSetting(
            identifier = "EnableBarcodeAudioFeedback",
            title = resources.getString(R.string.audio_feedback_title),
            explanation = resources.getString(R.string.audio_feedback_desc),
            currentValue = settingValueMapper.createSettingValue(
                appSettings.isBarcodeAudioFeedbackEnabled().toString(), null
            ),
            defaultValue = settingValueMapper.createSettingValue("true", null),
            allowedValues = BooleanChoicesB.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.SWITCH,
            section = SettingSection.GeneralSection
        )
    }

    private fun createHapticFeedbackSetting(): AppSetting {
        return AppSetting(
            identifier = "EnableBarcodeHapticFeedback",
            title = resources.getString(R.string.haptic_feedback_title),
            explanation = resources.getString(R.string.haptic_feedback_desc),
            currentValue = settingValueMapper.createSettingValue(
                appSettings.isBarcodeHapticFeedbackEnabled().toString(), null
            ),
            defaultValue = settingValueMapper.createSettingValue("true", null),
            allowedValues = BooleanChoicesC.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.SWITCH,
            section = SettingSection.GeneralSection
        )
    }

    private fun createBarcodeExportSetting(): AppSetting {
        return AppSetting(
            identifier = "BarcodeLogsExport",
            title = resources.getString(R.string.barcode_logs_title),
            explanation = resources.getString(R.string.barcode_logs_desc),
            currentValue = null,
            defaultValue = null,
            allowedValues = null,
            uiType = SettingUiType.BUTTON,
            section = SettingSection.AdvancedSection
        )
    }

    /**
     * The identifier contains a space and is used verbatim as the map key in buildSettings, as
     * with "Reset to Defaults", so lookups must use the exact string.
     */
    private fun createFactoryResetSetting(): AppSetting {
        return AppSetting(
            identifier = "Factory Reset",
            title = resources.getString(R.string.factory_reset_title),
            explanation = resources.getString(R.string.factory_reset_desc),
            currentValue = null,
            defaultValue = null,
            allowedValues = null,
            uiType = SettingUiType.BUTTON,
            section = SettingSection.AdvancedSection
        )
    }

    /**
     * The stored threshold goes through toString(), so its text must match one of the strings in
     * IsoChoices.choices for the current value to equal an allowed value. The default is the
     * literal "1000". It uses CONTAINER, as the three RFID entries do.
     */
    private fun createGpsThresholdSetting(): AppSetting {
        return AppSetting(
            identifier = "GpsAccuracyThreshold",
            title = resources.getString(R.string.gps_accuracy_title),
            explanation = resources.getString(R.string.gps_accuracy_desc),
            currentValue = settingValueMapper.createSettingValue(
                appSettings.getGpsAccuracyThreshold().toString(), null
            ),
            defaultValue = settingValueMapper.createSettingValue("1000", null),
            allowedValues = IsoChoices.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.CONTAINER,
            section = SettingSection.GeneralSection
        )
    }

    private fun createByteOrderSetting(): AppSetting {
        // The stored byte order is passed on as returned, without toString(). It must therefore
        // already be in the same string form as the default "Standard" and the MirrorModeChoices
        // entries to match one of them.
        val classValue = appSettings.getRfidByteOrder()
        return AppSetting(
            identifier = "RFIDByteOrder",
            title = resources.getString(R.string.rfid_byte_order_title),
            explanation = resources.getString(R.string.rfid_byte_order_desc),
            currentValue = settingValueMapper.createSettingValue(classValue, null),
            defaultValue = settingValueMapper.createSettingValue("Standard", null),
            allowedValues = MirrorModeChoices.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.CONTAINER,
            section = SettingSection.ConnectionSection
        )
    }

    private fun createScanMethodSetting(): AppSetting {
        // As with byte order, the stored scan method is passed on as returned. It is compared in
        // form with the default "Single Scan" and with ScanModeChoices.
        val classValue = appSettings.getRfidScanMethod()
        return AppSetting(
            identifier = "RFIDScanMethod",
            title = resources.getString(R.string.rfid_scan_method_title),
            explanation = resources.getString(R.string.rfid_scan_method_desc),
            currentValue = settingValueMapper.createSettingValue(classValue, null),
            defaultValue = settingValueMapper.createSettingValue("Single Scan", null),
            allowedValues = ScanModeChoices.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.CONTAINER,
            section = SettingSection.ConnectionSection
        )
    }

    private fun createTagFilterSetting(): AppSetting {
        // The stored filter is passed on as returned. Its string must share a form with the
        // default "All" and the NfcTypeChoices entries.
        val classValue = appSettings.getRfidTagFilter()
        return AppSetting(
            identifier = "RFIDTagFilter",
            title = resources.getString(R.string.rfid_tag_filter_title),
            explanation = resources.getString(R.string.rfid_tag_filter_desc),
            currentValue = settingValueMapper.createSettingValue(classValue, null),
            defaultValue = settingValueMapper.createSettingValue("All", null),
            allowedValues = NfcTypeChoices.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.CONTAINER,
            section = SettingSection.ConnectionSection
        )
    }

    private fun createRebootSetting(): AppSetting {
        return AppSetting(
            identifier = "Reboot",
            title = resources.getString(R.string.reboot_title),
            explanation = resources.getString(R.string.reboot_desc),
            currentValue = null,
            defaultValue = null,
            allowedValues = null,
            uiType = SettingUiType.BUTTON,
            section = SettingSection.AdvancedSection
        )
    }

    private fun createResetDefaultsSetting(): AppSetting {
        return AppSetting(
            identifier = "Reset to Defaults",
            title = resources.getString(R.string.reset_to_defaults_title),
            explanation = resources.getString(R.string.reset_to_defaults_desc),
            currentValue = null,
            defaultValue = null,
            allowedValues = null,
            uiType = SettingUiType.BUTTON,
            section = SettingSection.AdvancedSection
        )
    }

    /**
     * This is the only entry placed in DisplaySection. It defaults to "false" and draws its
     * choices from BooleanChoicesE.
     */
    private fun createTextDetectionSetting(): AppSetting {
        return AppSetting(
            identifier = "IsTextDetectionEnabled",
            title = resources.getString(R.string.text_detection_title),
            explanation = resources.getString(R.string.text_detection_desc),
            currentValue = settingValueMapper.createSettingValue(
                appSettings.isTextDetectionEnabled().toString(), null
            ),
            defaultValue = settingValueMapper.createSettingValue("false", null),
            allowedValues = BooleanChoicesE.choices.map { string -> settingValueMapper.createSettingValue(string, null) },
            uiType = SettingUiType.SWITCH,
            section = SettingSection.DisplaySection
        )
    }

    companion object
}
