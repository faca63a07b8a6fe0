/*
 * Builds the list of entries for a settings screen: first the stored app settings whose keys
 * appear in a name list, then a fixed set of container entries with explanation texts. The build
 * flavor, compared with "unleashed" ignoring case, chooses both the name list and which container
 * entries exist. The name list is fixed at construction, while the entries are built only when
 * items is first read and are then cached. Stored settings are turned into entries by
 * appSettingManager.toDisplayModel, and container entries get their titles and explanations from
 * resourcesManager.
 */
package app.layout


import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import app.devices.ResourceProvider
import app.gallery.AppSettingsManager
import app.settings2.ResourceKey
import app.settings2.ResourceKey.AppSettingKey
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.SettingSection
import app.settings2.SettingSection.AboutSection
import app.settings2.SettingSection.StorageSection
import app.settings2.SettingUiType
import app.settings2.UnleashedSettingsData

class ContainerSettingsProvider(
    private val resourcesManager: ResourceProvider,
    private val appSettingManager: AppSettingsManager

) {

    /**
     * Names checked against the keys of getAllSettings(), so a name with no stored setting yields
     * no entry. The unleashed flavor ends up with 4 names, and any other flavor with 13 (10 plus
     * the shared 3).
     */
    private val settingNames: List<String>

    init {
        // The flavor picks the names. The last three names are added in every case.
        val flavor = BuildConfig.FLAVOR
        val names = mutableListOf<String>()

        // Because case is ignored, "Unleashed" or "UNLEASHED" also take this branch.
        if (flavor.equals("unleashed", ignoreCase = true)) {
            names += "GpsAccuracyThreshold"
        } else {
            names += "DisableHideShutterButton"
            names += "IsAppendButtonDisabled"
            names += "IsTextDetectionEnabled"
            names += "EnableBarcodeHapticFeedback"
            names += "EnableBarcodeAudioFeedback"
            names += "RFIDScanMethod"
            names += "RFIDTagFilter"
            names += "RFIDByteOrder"
            names += "BarcodeLogsExport"
            names += "BarocdeLogsDelete"
        }

        names += "Reboot"
        names += "Reset to Defaults"
        names += "Factory Reset"

        // Copied into a read-only list so the names cannot change after construction.
        settingNames = names.toList()
    }

    /**
     * Carries one container entry's key, text and section from buildContainerExplanations to
     * createContainerItem.
     */
    private data class ContainerExplanation(
        val containerType: ResourceKey,
        val explanation: String,
        val section: SettingSection
    )

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still run buildItems once.
     * Resource strings and settings are read at that first access, not at construction.
     */
    private val lazyItems: Lazy<List<UnleashedSettingsData>> = lazy {
        buildItems()
    }

    /**
     * Every read after the first returns the same cached list.
     */
    val items: List<UnleashedSettingsData> get() = lazyItems.value

    private fun buildItems(): List<UnleashedSettingsData> {
        // Stored settings come first and container entries after them, joined into a new list.
        return buildSettingItems() + buildContainerItems()
    }

    private fun buildSettingItems(): List<UnleashedSettingsData> {
        // filterKeys keeps the map's own iteration order, so the entries follow getAllSettings()
        // order, not the order of settingNames.
        val settings= appSettingManager.getAllSettings().filterKeys {
            it in  settingNames

        }
        // Each matched key produces exactly one entry.
        val items = settings.map {
            appSettingManager.toDisplayModel(it.value)
        }
        return items
    }

    //container items built from each container type with its explanation text
    private fun buildContainerItems(): List<UnleashedSettingsData> {
        // Keeps the order of the explanation list, which is the order the entries appear in.
        return buildContainerExplanations().map { c -> createContainerItem(c.containerType, c.explanation, c.section) }
    }
    private fun buildContainerExplanations(): List<ContainerExplanation> {
        // Same flavor check as in init.
        val flavor = BuildConfig.FLAVOR
        val isUnleashed = flavor.equals("unleashed",true)

        // The order of the additions below is the display order of the container entries.
        val explanations = mutableListOf<ContainerExplanation>()

        explanations += ContainerExplanation(
            AppSettingKey.LedBrightness,
            resourcesManager.getString(R.string.led_tigger_sub_text),
            StorageSection
        )

        explanations += ContainerExplanation(
            AppSettingKey.LedTriggerTimeout,
            resourcesManager.getString(R.string.led_triger_stroke),
            StorageSection
        )

        explanations += ContainerExplanation(
            AppSettingKey.AppActivityTimeout,
            resourcesManager.getString(R.string.apps_timeout_explanation),
            StorageSection
        )

        explanations += ContainerExplanation(
            AppSettingKey.SleepTimeoutGpsOff,
            resourcesManager.getString(R.string.sleep_timeout_explanation),
            StorageSection
        )

        // Exactly one of the two sleep-timeout variants is added, depending on the flavor.
        if (isUnleashed) {
            explanations += ContainerExplanation(
                AppSettingKey.SleepTimeoutGpsOn,
                resourcesManager.getString(R.string.sleep_timeout_explanation_gps_on),
                StorageSection
            )

        } else {
            explanations += ContainerExplanation(
                AppSettingKey.SleepTimeoutScannerConnected,
                resourcesManager.getString(R.string.sleep_timeout_explanation_barcode_scanner),
                StorageSection
            )
        }

        explanations += ContainerExplanation(
            AppSettingKey.DeepSleepTimeout,
            resourcesManager.getString(R.string.deep_sleep_timeout_explanation),
            StorageSection
        )

        explanations += ContainerExplanation(
            AppSettingKey.DeepSleepMode,
            resourcesManager.getString(R.string.deep_sleep_explanation),
            StorageSection
        )

        // GpsValidityTimeout exists only for the unleashed flavor.
        if (isUnleashed) {
            explanations += ContainerExplanation(
                AppSettingKey.GpsValidityTimeout,
                resourcesManager.getString(R.string.gps_timeout_explanation),
                StorageSection
            )
        }

        explanations += ContainerExplanation(
            AppSettingKey.AccessoryConnectionSleepTimeout,
            resourcesManager.getString(R.string.accessory_sleep_timeout_explanation),
            StorageSection
        )

        // unleashed does not have any barcode settings
        if (!isUnleashed) {
            // The barcode entries go into AboutSection, while every other container entry uses
            // StorageSection.
            explanations += ContainerExplanation(
                CameraSettingKey.BarcodeAppendTimeout,
                resourcesManager.getString(R.string.barcode_append_timeout_explanation),
                AboutSection
            )

            explanations += ContainerExplanation(
                CameraSettingKey.BarcodeField,
                resourcesManager.getString(R.string.barcode_field_explanation),
                AboutSection
            )

            explanations += ContainerExplanation(
                CameraSettingKey.BarcodeCompatibility,
                resourcesManager.getString(R.string.barcode_compatibility_explanation),
                AboutSection
            )
        }
       // The unleashed flavor yields 9 entries, and any other flavor yields 11: the 7 shared
       // entries plus SleepTimeoutScannerConnected and the 3 barcode entries, minus nothing
       // shared.
       return explanations.toList()
    }

    /**
     * identifier is the key's toString(). Only LedBrightness and BarcodeAppendTimeout get a
     * seekbar, and every other key gets a plain container.
     */
    private fun createContainerItem(
        containerType: ResourceKey,
        explanation: String,
        section: SettingSection,

    ) = UnleashedSettingsData(
        identifier = containerType.toString(),
        containerType = containerType,
        settingsTitle = resourcesManager.getString(containerType.resourceId),
        settingsExplanation = explanation,
        currentValue = null,
        defaultValue = null,
        allowedValues = null,
            settingsUiType = if (containerType == AppSettingKey.LedBrightness || containerType == CameraSettingKey.BarcodeAppendTimeout)
            SettingUiType.SEEKBAR else SettingUiType.CONTAINER,
        isAvailable = false,
        isAppSettings = false,
        section = section
    )

}
