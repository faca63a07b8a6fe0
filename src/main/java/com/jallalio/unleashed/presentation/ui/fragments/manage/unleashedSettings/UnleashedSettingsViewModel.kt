/*
 * Backs a settings screen for the selected Unleashed device by holding the rows as a LiveData list
 * and replacing that list with edited copies whenever something changes. Row taps become
 * navigation events, device commands, log export or delete, or app-setting writes. Device
 * callbacks (connection state, containers) and app-setting callbacks update the availability and
 * values of matching rows. Updates arrive only between startListening and stopListening, so the
 * screen must call these as a pair.
 */
package com.jallalio.unleashed.presentation.ui.fragments.manage.unleashedSettings

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.fragments.SettingContainerFragment
import app.gallery.AppSettingsManager
import app.gallery.BarcodeLogManager
import app.gallery.FileExportManager
import app.camera3.ProtocolContainer
import app.camera3.SettingContainer
import app.layout.ContainerSettingsProvider
import app.settings2.AppSetting
import app.settings2.ResourceKey
import app.settings2.SettingUiType
import app.settings2.UnleashedSettingsData as SettingsData
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import bluetooth.ConnectionState
import com.jallalio.unleashed.R
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * Acts as both the device callback and the app-settings listener; both are registered on this one
 * instance in startListening.
 */
class UnleashedSettingsViewModel(
    mainRepository: UnleashedManager,
    unleashedSettingDataGenerator: ContainerSettingsProvider,
    private val appSettingsManager: AppSettingsManager,
    private val activityProvider: ActivityProvider,
    private val resourcesManager: ResourceProvider,
    private val barcodeLoggerManager: BarcodeLogManager,
    private val fileExportManager: FileExportManager,
) : ViewModel(), UnleashedCallback, AppSettingsManager.SettingsListener {

    val unleashed = mainRepository.selectEnabledUnleashed()

    val navigationEvents = SingleEventLiveData<Fragment>()

    private val mutableSettingsData = MutableLiveData(unleashedSettingDataGenerator.items)
    val settingsData: LiveData<List<SettingsData>>
        get() = mutableSettingsData

    private fun onSettingButtonClicked(settingsData: SettingsData) {
        // Each branch only builds a pair of a confirmation flag and an action lambda, so nothing
        // runs yet. An unknown identifier gets a no-op lambda that runs without confirmation.
        val (needsConfirmation, action) = when (settingsData.identifier) {
            "Reset to Defaults" -> {
                true to { unleashed.sendContainerValue(ResourceKey.SystemActionKey.ResetSettings, 1) }
            }
            "Factory Reset" -> {
                true to { unleashed.sendContainerValue(ResourceKey.SystemActionKey.FactoryReset, 1) }
            }
            "Reboot" -> {
                false to { unleashed.sendContainerValue(ResourceKey.SystemActionKey.Reboot, 1) }
            }
            "BarcodeLogsExport" -> {
                false to {
                    // The log file is looked up when the action runs, before the coroutine starts.
                    val logFile = barcodeLoggerManager.getLogFile(unleashed)
                    // For a device named "Cam1" this becomes "Entagged_Cam1_" followed by the ISO
                    // yyyy-MM-dd date and ".csv".
                    val fileName = "Entagged_${unleashed.name}_${LocalDate.now()}.csv"
                    // Launched in viewModelScope, so the export is cancelled if the ViewModel is
                    // cleared.
                    viewModelScope.launch {
                        val dialogTitle = resourcesManager.getString(R.string.export_file_dialog_title)
                        val dialogMessage = resourcesManager.getFormattedString(R.string.export_file_dialog_message, fileName)
                        fileExportManager.exportFile(
                            fileName = fileName,
                            file = logFile,
                            mimeType = "text/csv",
                            errorMessage = dialogTitle,
                            successMessage = dialogMessage
                        )
                    }
                }
            }
            "BarocdeLogsDelete" -> {
                true to { barcodeLoggerManager.deleteLog(unleashed) }
            }
            else -> {
                false to {}
            }
        }

        if (needsConfirmation) {
            // Destructive actions run only after the user confirms them in a dialog
            viewModelScope.launch {
                activityProvider.getManagerRegistry().dialogManager.createBuilder()
                    .setTitle(settingsData.settingsTitle)
                    .setMessage(settingsData.settingsExplanation)
                    .setPositiveButton(resourcesManager.getString(R.string.ok)) { dialog, _ ->
                        action.invoke()
                        dialog.dismiss()
                    }
                    .setNegativeButton(resourcesManager.getString(R.string.cancel)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
        } else {
            action.invoke()
        }
    }

    private fun updateCameraContainer(container: SettingContainer) {
        // If the list is null, the result is null and is written back as null. Rows match when the
        // identifier equals the container type's string form.
        val updatedList = mutableSettingsData.value?.map {
            if (it.identifier == container.type.toString()) {
                // The matched row is marked available because the device has just reported this
                // container.
                it.copy(
                    currentValue = container.currentValue,
                    allowedValues = container.allowedValues,
                    isAvailable = true
                )
            } else {
                it
            }
        }

        mutableSettingsData.value = updatedList
    }

    fun startListening() {
        unleashed.addCallback(this)
        appSettingsManager.addListener(this)
    }

    fun stopListening() {
        unleashed.removeCallback(this)
        appSettingsManager.removeListener(this)
    }

    fun onSettingClicked(settingsData: SettingsData) {
        // Unavailable rows and rows with other UI types ignore taps.
        if (settingsData.isAvailable && settingsData.settingsUiType == SettingUiType.CONTAINER) {
            navigationEvents.value = SettingContainerFragment.newInstance(settingsData.identifier)
        } else if (settingsData.isAvailable && settingsData.settingsUiType == SettingUiType.BUTTON) {
            onSettingButtonClicked(settingsData)
        }
    }

    fun onSettingValueChanged(settingsData: SettingsData, value: Int) {
        // Rows without a containerType drop value changes silently.
        settingsData.containerType?.let { containerType ->
            unleashed.sendContainerValue(containerType, value)
        }
    }

    fun onSettingSwitchChanged(settingsData: SettingsData, value: Boolean) {
        // The value is stored as the string "true" or "false", and only for app-setting rows that
        // are available.
        if (settingsData.isAppSettings && settingsData.isAvailable) {
            appSettingsManager.setSettingValue(settingsData.identifier, value.toString())
        }
    }

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        if (connectionState == ConnectionState.DISCONNECTED) {
            // On disconnect, every row is greyed out, including app-setting rows.
            val updatedList = mutableSettingsData.value?.map { it.copy(isAvailable = false) }
            mutableSettingsData.value = updatedList
        } else if (connectionState == ConnectionState.CONNECTED) {
            // On connect, only app-setting rows become available again. Device rows stay
            // unavailable until onContainerAdded delivers their container. Other connection states
            // leave the list untouched.
            val updatedList = mutableSettingsData.value?.map {
                if (it.isAppSettings) {
                    it.copy(isAvailable = true)
                } else {
                    it
                }
            }
            mutableSettingsData.value = updatedList
        }
    }

    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        // Skips events from other devices and containers with no row of that containerType. The
        // later update then matches rows by identifier instead.
        if (this.unleashed == unleashed && settingsData.value?.any { it.containerType == cameraContainer.type } == true) {
            updateCameraContainer(cameraContainer as SettingContainer)
        }
    }

    override fun onSettingChanged(appSetting: AppSetting) {
        val updatedList = mutableSettingsData.value?.map {
            if (it.identifier == appSetting.identifier) {
                // The row is replaced by the manager's display model, not copied, so every field
                // comes from the new setting.
                appSettingsManager.toDisplayModel(appSetting)
            } else {
                it
            }
        }
        mutableSettingsData.value = updatedList
    }
}
