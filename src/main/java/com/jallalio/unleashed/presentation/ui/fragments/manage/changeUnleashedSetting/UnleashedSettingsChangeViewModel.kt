/*
 * Lists the allowed values of one setting, which is either an app-level setting or a setting
 * container of the enabled Unleashed device, as label and default-flag pairs, and applies the
 * user's choice. selectSetting must be called before startListening, onContainerAdded or
 * onSettingSelected, because all of them read the lateinit settingsData. An app setting choice
 * rebuilds the list at once, while a device setting choice only sends the value, and the list is
 * rebuilt when a container of the matching type arrives through onContainerAdded.
 */
package com.jallalio.unleashed.presentation.ui.fragments.manage.changeUnleashedSetting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.camera3.ProtocolContainer
import app.camera3.SettingContainer
import app.device.decode.PermissionStateMapper
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.AppSettingsManager
import app.layout.ContainerSettingsProvider
import app.settings2.UnleashedSettingsData as SettingsData
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import bluetooth.ConnectionState
import com.jallalio.unleashed.R

class UnleashedSettingsChangeViewModel(
    mainRepository: UnleashedManager,
    private val resourcesManager: ResourceProvider,
    private val appSettingsManager: AppSettingsManager,
    private val unleashedSettingDataGenerator: ContainerSettingsProvider,
    private val appStateMapper: PermissionStateMapper
) : ViewModel(), UnleashedCallback {

    // Set by selectSetting(..)
    private lateinit var settingsData : SettingsData

    /**
     * Read once at construction; selectSetting later replaces the shown title with the setting's
     * own title.
     */
    private val title: String = resourcesManager.getString(R.string.change_unleashed_settings_title)

    private val loading = MutableLiveData<Boolean>()

    private val settingItems: MutableLiveData<List<Pair<String, Boolean>?>> = MutableLiveData()

    private val titleText = MutableLiveData(title)


    /**
     * Fixed at construction to the enabled device, so every call in this class talks to that one
     * device.
     */
    private var unleashed: Unleashed = mainRepository .selectEnabledUnleashed()

    val titleTextLiveData: LiveData<String> = titleText
    val settingItemsLiveData: LiveData<List<Pair<String, Boolean>?>> = settingItems

    // Selected values are marked with "*", the flag tells whether the value is the default one
    private fun buildSettingItems() : List<Pair<String, Boolean>>? {

        if (settingsData.isAppSettings) {
            appSettingsManager.getSettingByIdentifier(settingsData.identifier)?.let { appSetting ->
                return appSetting.allowedValues?.map {
                    val isSelected = (it == appSetting.currentValue)
                    val isDefault = (it == appSetting.defaultValue)
                    ("${it.picker?.user ?: it.value.user}" + (if (isSelected) "*" else "")) to isDefault
                }
            }
        } else {
            settingsData.containerType?.let { containerType ->
                val unleashedContainer = unleashed.getContainer(containerType) as? SettingContainer
                unleashedContainer?.let {
                    return it.allowedValues.map { x ->
                        val isSelected = it.currentValue == x
                        val isDefault = it.defaultValue == x
                        ("${x.picker?.user ?: x.value.user}" + (if (isSelected) "*" else "")) to isDefault
                    }
                }
            }
        }

        return null
    }

    // region unleashed callbacks
    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {

    }

    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        // The type's string form is compared with the identifier, so a device setting's identifier
        // must equal that string for updates to reach the list.
        if (cameraContainer.type.toString() == settingsData.identifier) {
            settingItems.value = buildSettingItems()
        }
    }
    // endregion unleashed callbacks

    fun stopListening() {
        unleashed.removeCallback(this)
    }

    fun startListening() {
        unleashed.addCallback(this)
        onStateChanged(unleashed, unleashed.getState())
        // The first list is built right after registering, so any container update that arrives
        // later replaces it.
        settingItems.value = buildSettingItems()
    }

    fun refreshConnectionState() {
        onStateChanged(unleashed, unleashed.getState())
    }

    fun getLoading(): LiveData<Boolean> = loading

    fun onSettingSelected(index: Int) {
        if (settingsData.isAppSettings) {
            appSettingsManager.selectOption(settingsData.identifier, index)
            settingItems.value = buildSettingItems()
        } else {
            settingsData.containerType?.let { containerType ->
                val unleashedContainer = unleashed.getContainer(containerType) as SettingContainer

                // The index refers to the shown list, which follows the order of allowedValues, so
                // position n sends the code of the n-th allowed value.
                unleashed.sendContainerValue(unleashedContainer.type, unleashedContainer.allowedValues[index].valueCode)
            }
        }
    }

    fun selectSetting(settingsIdentifier: String) {
        // first throws NoSuchElementException when no provider item has this identifier, leaving
        // settingsData unset.
        val setting = unleashedSettingDataGenerator.items.first{ it.identifier == settingsIdentifier }
        settingsData = setting
        titleText.value = setting.settingsTitle
    }
}
