/*
 * Drives a firmware-update screen for the device returned by
 * mainRepository.selectEnabledUnleashed(). It gathers model, firmware version, serial and
 * manufacturer data from device callbacks, and it collects the update manager's status and
 * progress flows together. Each new status is stored in dfuStatus and then updateUI runs. updateUI
 * derives the button group, button action, banner, icon and texts from dfuStatus, the connection
 * state and compareDeviceVersion results (1, 0, -1 and -2 are handled). onResume must run first to
 * select the device, register the callback and start both collection jobs. onStop,
 * onCloseButtonPressed and onDestroyView remove the callback from whichever device
 * currentUnleashed holds at that moment.
 */
package com.jallalio.unleashed.presentation.ui.fragments.manage.firmwareUpdate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera3.CameraManufacturerContainer
import app.camera3.FwVersionContainer
import app.camera3.FwVersionContainer2
import app.camera3.ProtocolContainer
import app.camera3.UnleashedModelNumberContainer
import app.camera3.UnleashedSerialNumContainer
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.gallery.BleRequestManager
import app.gallery.RequirementsManager
import app.icons.DeviceIcon
import app.layout.ChangelogHtmlBuilder
import app.layout.DimensionConverter
import app.layout.UnitLayoutFactory
import app.logging.Logger
import app.realtimedb.FirebaseRealtimeDbManager
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import app.unleashed.VirtualCameraController
import bluetooth.ConnectionState
import com.jallalio.unleashed.App
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import dfu2.DfuStatus
import dfu2.DfuType
import firmware.update.FirmwareUpdateManager
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The device is read from mainRepository at construction, then read again in onResume and
 * refreshUnleashed, so every method works on the latest selection.
 */
class FirmwareUpdateViewModel(
    private val mainRepository: UnleashedManager,
    private val firmwareUpdateManager: FirmwareUpdateManager,
    private val uiDimensionHelper: DimensionConverter,
    private val firebaseRealtimeDbManager: FirebaseRealtimeDbManager,
    private val resourcesManager: ResourceProvider,
    private val deviceIconHelper: UnitLayoutFactory,
    private val requirementsManager: RequirementsManager,
    private val changelogHtmlGenerator: ChangelogHtmlBuilder
    ): ViewModel() {

    /**
     * Carries the Play Store Intent built by onStoreBtnPressed, for the view to launch.
     */
    private val _intentEvent = SingleEventLiveData<Intent>()
    /**
     * Carries the unsupported-virtual-device message posted by onUpdateButtonPressed.
     */
    private val _messageEvent = SingleEventLiveData<String>()

    /**
     * Filled from FwVersionContainer2.formatVersions when that container arrives through the
     * callback.
     */
    private val _fwVersionText = MutableLiveData("")
    /**
     * Holds the plain serial label until a serial container with a non-null number replaces it.
     */
    private val _serialText = MutableLiveData(resourcesManager.getString(R.string.serial_text))
    /**
     * Starts as a literal and is replaced by the camera_model string plus the model number.
     */
    private val _modelText = MutableLiveData("Unleashed")

    private val _firmwareInfoText = MutableLiveData("")
    /**
     * Posted by loadChangelog both when no version is known yet and after the changelog is built.
     */
    private val _statusText = MutableLiveData("")
    /**
     * Written by updateConnectionStatus only while the device is disconnected; hidden otherwise.
     */
    private val _connectionStatusText = MutableLiveData("")
    private val _connectionStatusVisible = MutableLiveData(false)
    private val _changelogHtml = MutableLiveData("")
    private val _dfuStatusText = MutableLiveData("")
    private val _buttonText = MutableLiveData("")
    /**
     * The icon and its label are always set as a pair, by updateUI's other-device branch and by
     * updateDriveAppUi.
     */
    private val _iconDrawable = MutableLiveData<Drawable>()
    private val _iconLabel = MutableLiveData<String>()
    /**
     * The text is paired with a padding in pixels: 16 converted for Ready and Updating, and 0 for
     * Complete and Failure.
     */
    private val _statusTextAndSize = MutableLiveData<Pair<String, Int>>("" to 0)
    /**
     * Holds the percent text and the bar value, both capped at 99 by updateProgress.
     */
    private val _progressTextAndValue = MutableLiveData<Pair<String, Int>>("" to 0)
    private val _deviceIcon = MutableLiveData<DeviceIcon>()

    /**
     * One updateUI pass can set this several times, and the last assignment is the value left for
     * observers.
     */
    private val _buttonAction = MutableLiveData<ButtonAction>()
    private val _bannerState = MutableLiveData<BannerState>()

    /**
     * Each state carries bannerVisible as it was when updateUI or updateDriveAppUi built the
     * state.
     */
    sealed class BannerState(val visible: Boolean) {
        class CheckingBanner(visible: Boolean) : BannerState(visible)
        class FailedBanner(visible: Boolean) : BannerState(visible)
        class IdleBanner(visible: Boolean) : BannerState(visible)
        class UpdatingBanner(visible: Boolean) : BannerState(visible)
    }

    sealed class ButtonAction {
        object UpdateAction : ButtonAction()
        object RetryAction : ButtonAction()
        object RebootAction : ButtonAction()
        object HiddenAction : ButtonAction()

        /**
         * Chosen by updateDriveAppUi only when the store version is not newer than the installed
         * build.
         */
        sealed class DriveAppAction : ButtonAction() {
            object DriveAppUnknownAction : DriveAppAction()
            object DriveAppNewerAction : DriveAppAction()
            object DriveAppUpToDateAction : DriveAppAction()
        }
    }

    enum class ButtonGroupState {
        ACTIVE,
        GRAYED_OUT,
        GONE
    }

    private val _buttonGroupState = MutableLiveData<ButtonGroupState>()
    private val _secondaryGroupState = MutableLiveData<ButtonGroupState>()
    /**
     * The selected device; the callback registration and every version comparison refer to this
     * reference.
     */
    private var currentUnleashed: Unleashed = mainRepository.selectEnabledUnleashed()

    /**
     * Both job references are kept so a relaunch can cancel the previous collector first, leaving
     * one collector of each kind.
     */
    private var fwUpdateJob: Job? = null
    private var requirementsJob: Job? = null
    private val canUpdate = true

    /**
     * Routes device events into this view model; onResume and refreshUnleashed register it, and
     * unregisterListener removes it.
     */
    private val unleashedListener = object: UnleashedCallback {
        override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) = onUnleashedChanged(unleashed, connectionState)
        override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
            when(cameraContainer) {
                is UnleashedModelNumberContainer -> {
                    val text = resourcesManager.getString(R.string.camera_model) + " " + cameraContainer.modelNumber
                    _modelText.value = text
                    // A null model number falls back to the unknown-battery string, so the icon
                    // config always gets a non-null name.
                    _deviceIcon.value = deviceIconHelper.createModelConfig(cameraContainer.modelNumber ?: resourcesManager.getString(R.string.camera_battery_unknown), unleashed.getSerialNumber())
                    Logger.debug("Got model %s", cameraContainer.modelNumber)
                }
                is FwVersionContainer2 -> {
                    _fwVersionText.value = cameraContainer.formatVersions()
                    _firmwareInfoText.value = firmwareUpdateManager.formatStageFiles(unleashed)
                    Logger.debug("Got fw version %s", cameraContainer.formatVersions())
                    // updateUI reruns once the version is known, so the buttons and status texts
                    // it derives are recomputed.
                    updateUI()
                }
                is UnleashedSerialNumContainer -> {
                    // A null serial restores the plain label instead of formatting a null value
                    // into the string.
                    val text = cameraContainer.serialNumber?.let {
                        resourcesManager.getString(R.string.serial_number, it)
                        } ?: resourcesManager.getString(R.string.serial_text)
                    _serialText.value = text
                    Logger.debug("Got serial %s", cameraContainer.serialNumber)
                }
                is CameraManufacturerContainer -> {
                    // Only a non-zero manufacturer code keeps the banner visible; the new flag
                    // shows up the next time a banner state is built.
                    bannerVisible = cameraContainer.codedManufacturer != 0
                }
            }
        }
    }

    /**
     * The last status taken from the update manager's flow, starting at Idle; several visibility
     * and connect decisions read it.
     */
    private var dfuStatus: DfuStatus = DfuStatus.Idle
    private var bannerVisible = true
    /**
     * Runs on the IO dispatcher, which is why every LiveData write here uses postValue instead of
     * setValue.
     */
    fun loadChangelog() {
        viewModelScope.launch(Dispatchers.IO) {
            if (!canUpdate) return@launch
            val fwVersion = currentUnleashed.getContainer(FwVersionContainer.getType()) as FwVersionContainer2?
            if(fwVersion == null) {
                _statusText.postValue(resourcesManager.getString(R.string.firmware_status_text))
                return@launch
            } else {
                val data = when {
                        // A virtual device is not supported and gets an empty list, so the HTML is built from no
                        // groups.
                        currentUnleashed is VirtualCameraController -> emptyList()
                else -> firmwareUpdateManager.getChangelog(fwVersion)
                }
            // The builder receives changelog entries keyed by category, so each category becomes
            // one group; an empty list gives an empty map.
            val grouped = data.groupBy { it.category }
            // Colours are resolved here and passed in, so the builder needs no resources of its
            // own.
            val colorTitle = resourcesManager.getColor(R.color.titleTextColor)
            val colorContent = resourcesManager.getColor(R.color.defaultText)
            val border = resourcesManager.getColor(R.color.borderColor)
            val builtChangelog = changelogHtmlGenerator.buildHtml(colorTitle, colorContent, border, grouped)
                _changelogHtml.postValue(builtChangelog)
            _statusText.postValue(resourcesManager.getString(R.string.firmware_status_text))
            }
        }
    }

    /**
     * The fields below are read-only views of the private mutable holders above.
     */
    val intentEvent: SingleEventLiveData<Intent> get() = _intentEvent

    val messageEvent: SingleEventLiveData<String> get() = _messageEvent

    val buttonGroupState: LiveData<ButtonGroupState> get() = _buttonGroupState
    val secondaryGroupState: LiveData<ButtonGroupState> get() = _secondaryGroupState

    val buttonText: LiveData<String> get() = _buttonText
    val iconDrawable: LiveData<Drawable> get() = _iconDrawable
    val iconLabel: LiveData<String> get() = _iconLabel
    val modelText: LiveData<String> get() = _modelText
    val firmwareInfoText: LiveData<String> get() = _firmwareInfoText
    val progressTextAndValue: LiveData<Pair<String, Int>> get() = _progressTextAndValue
    val connectionStatusText: LiveData<String> get() = _connectionStatusText
    val connectionStatusVisible: LiveData<Boolean> get() = _connectionStatusVisible
    val dfuStatusText: LiveData<String> get() = _dfuStatusText
    val changelogHtml: LiveData<String> get() = _changelogHtml

    /**
     * Only the device callback is removed here; the collection jobs keep running.
     */
    fun onCloseButtonPressed() {
        unregisterListener()
    }

    /**
     * A virtual device gets a message and no update start; otherwise the second argument is true
     * only for a build type equal to "debug", ignoring case.
     */
    fun onUpdateButtonPressed() {
                val unleashed = currentUnleashed
                if (unleashed is VirtualCameraController) {
                    _messageEvent.setValue(resourcesManager.getString(R.string.unsupported_virtual_device))
                    return
                }
                val success = firmwareUpdateManager.startUpdate(unleashed, BuildConfig.BUILD_TYPE.equals("debug", true))
                // The result of startUpdate is logged and not acted on; the UI changes only
                // through the status flow.
                Logger.error("startFirmwareUpdate result = ${success}")
    }

    /**
     * Only waits for device initialization inside viewModelScope; this method changes no LiveData.
     */
    fun onRebootBtnPressed() {
        viewModelScope.launch { currentUnleashed.awaitInitialization() }
    }

    fun onStoreBtnPressed() {
        // The flavor decides which package id goes into the store link, compared ignoring case.
        val appPkgName  =  if (BuildConfig.FLAVOR.equals("entagged", true)) { "com.jallalio.entagged" } else { "com.jallalio.unleashed" }
        var intent: Intent? = null
        try {
            // The primary intent is tied to the Play Store package; the fallback in the catch
            // block omits setPackage.
            intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/details?id=$appPkgName")
                setPackage("com.android.vending") // Set the package to the Google Play Store
            }
        } catch (anfe: ActivityNotFoundException) {
            try {
                intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPkgName")
                )
            } catch (e: Exception) {
                Logger.error(e.localizedMessage)
            }
        }
        // An intent is posted only when one was built; if none was, nothing is sent to the view.
        if (intent != null) {
            _intentEvent.setValue(intent)
        }
    }

    /**
     * The store update path is taken only when the store version code is strictly greater than
     * App.getBuildNumber().
     */
    private fun isStoreVersionNewer() = storeVersionCode() > App.getBuildNumber()
    /**
     * The text is picked by the first matching case. Example: a Failure while the version
     * comparison gives -1 shows the newer-version text, not the failure text.
     */
    private fun updateDfuStatusText(dfuState: DfuStatus) {

        val textId =
            when {
                // Any in-progress state, meaning Ready, Cancelled or Updating, shows the pending
                // text whatever the version result.
                dfuState is DfuStatus.Updating || dfuState == DfuStatus.Ready || dfuState == DfuStatus.Cancelled -> { R.string.dfu_status_pending }
                dfuState == DfuStatus.Complete -> {
                    // Complete counts as successful only when the update manager's device has the
                    // same address as the selected device; this comparison is case-sensitive.
                    if (firmwareUpdateManager.getConnectedDevice()?.getAddress() == currentUnleashed.getAddress()) {
                        R.string.dfu_status_successful
                    } else if (deviceVersionResult() == -1) {
                        R.string.dfu_status_newer_version
                    } else if (dfuState is DfuStatus.Failure) {
                        R.string.dfu_status_failure
                    } else {
                        R.string.dfu_status_needs_update
                    }
                }
                // Reached by Idle and Failure; a version result of -1 wins over the Failure check
                // below it.
                deviceVersionResult() == -1 -> { R.string.dfu_status_newer_version }
                dfuState is DfuStatus.Failure-> { R.string.dfu_status_failure }
                else -> { R.string.dfu_status_needs_update }
            }
        _dfuStatusText.value = resourcesManager.getString(textId)
    }

    /**
     * Values above 99 are shown as 99, so 100 becomes "99%" and 42 becomes "42%"; negative values
     * pass through unchanged.
     */
    private fun updateProgress(percent: Int) {
        val clampedProgress = if (percent > 99) 99 else percent
        // Locale.US keeps the digits and the percent sign fixed whatever the device locale is.
        val progressText = String.format(Locale.US, "%d%%", clampedProgress)
        _progressTextAndValue.value = progressText to clampedProgress
    }

    /**
     * Idle and Cancelled match no case here, so the previous status text and size stay as they
     * were.
     */
    private fun updateStatusText(dfuState: DfuStatus) {
        val padding = uiDimensionHelper.toPixels(16f)
        when {
            dfuState == DfuStatus.Ready -> _statusTextAndSize.value = resourcesManager.getString(R.string.ready_to_update) to padding

            dfuState is DfuStatus.Updating -> {
                // The when must cover every DfuType, so adding a type means adding a string here.
                val textRes = when (dfuState.type) {
                    DfuType.Stm -> R.string.stm_update
                    DfuType.Nordic -> R.string.nordic_update
                    is DfuType.Bootloader -> R.string.bootloader_update
                }
                val updateString = resourcesManager.getString(textRes)
                _statusTextAndSize.value = updateString to padding
            }

            dfuState == DfuStatus.Complete -> _statusTextAndSize.value = resourcesManager.getString(R.string.dfu_status_successful) to 0

            dfuState is DfuStatus.Failure -> _statusTextAndSize.value = resourcesManager.getString(R.string.status_dfu_failure) to 0
        }
    }

    /**
     * Recomputes the connection banner first and then the rest of the UI from the stored dfuStatus
     * and currentUnleashed.
     */
    private fun onUnleashedChanged(unleashed: Unleashed, state: ConnectionState) {
        updateConnectionStatus()
        updateUI()
    }

    private fun updateConnectionStatus() {
        // A connected device hides the status line and writes no text.
        if (currentUnleashed.isConnected()) {
            _connectionStatusVisible.value = false
            return
        }

        val textId =
            if (currentUnleashed.isActive())
                R.string.connect_status_active
            else
                R.string.connect_status_inactive

        // Example: an active but disconnected device shows the camera_model string, a space, and
        // then connect_status_active.
        val statusText = "${resourcesManager.getString(R.string.camera_model)} ${resourcesManager.getString(textId)}"
        _connectionStatusText.value = statusText
        _connectionStatusVisible.value = true
    }

    /**
     * Returns early and changes nothing without a version container. Example: both major versions
     * at 1 or more, demo mode on and status Idle give ACTIVE; any major of 0 gives GONE.
     */
    fun updateSecondaryVisibility() {
        val fw = (currentUnleashed.getContainer(FwVersionContainer2.fwVersionProperty)) as FwVersionContainer2? ?: return
        val needsUpdate = fw.nordicVersion.major > 0 && fw.stmVersion.major > 0
        if (needsUpdate && currentUnleashed.isDemoMode() && dfuStatus !is DfuStatus.Updating) {
            _secondaryGroupState.value = ButtonGroupState.ACTIVE
        } else {
            _secondaryGroupState.value = ButtonGroupState.GONE
        }
    }

    private fun updateUI() {
        updateSecondaryVisibility()

        // The update manager is attached to a different device than the selected one
        if (firmwareUpdateManager.getConnectedDevice() != null && !firmwareUpdateManager.getConnectedDevice()?.getAddress().equals(currentUnleashed.getAddress(), true)) {
            _connectionStatusVisible.value = !currentUnleashed.isConnected()
            // While another device is mid-update, the action briefly becomes Hidden and then ends
            // as RebootAction; the early return skips every branch below.
            if (dfuStatus == DfuStatus.Ready || dfuStatus == DfuStatus.Cancelled || dfuStatus is DfuStatus.Updating) {
                _buttonAction.value = ButtonAction.HiddenAction

                // A version result of 0 shows the full icon, and any other result shows the alert
                // icon with the unknown label.
                if (deviceVersionResult() == 0) {
                    _iconDrawable.value = resourcesManager.getDrawable(R.drawable.ic_battery_full)
                    _iconLabel.value = resourcesManager.getString(R.string.battery_full)
                } else {
                    _iconDrawable.value = resourcesManager.getDrawable(R.drawable.ic_battery_alert)
                    _iconLabel.value = resourcesManager.getString(R.string.battery_unknown)
                }
                _buttonAction.value = ButtonAction.RebootAction
                return
            }
        }
        when {
            // A connected device gets ACTIVE and a disconnected one gets GRAYED_OUT; the
            // disconnected edge case further down then turns this into GONE.
            dfuStatus == DfuStatus.Idle -> {
                val isEnabled: ButtonGroupState = if (!canUpdate) {
                    ButtonGroupState.GONE
                } else if (currentUnleashed.isConnected() && dfuStatus !is DfuStatus.Updating) {
                    if (!currentUnleashed.isConnected() && !currentUnleashed.isDemoMode()) {
                        Logger.debug("Un expected btnGroup state")
                        ButtonGroupState.GONE
                    } else {
                        ButtonGroupState.ACTIVE
                    }
                } else { ButtonGroupState.GRAYED_OUT }
                _buttonGroupState.value = isEnabled

                // updateDriveAppUi sets the banner and the action here, but the lines below
                // overwrite both; only its icon and label survive this branch.
                updateButtonText()
                updateDriveAppUi(dfuStatus)
                updateDfuStatusText(dfuStatus)

                _bannerState.value = BannerState.CheckingBanner(bannerVisible)

                // Explicitly hide the button for non-debug builds
                var buttonAction: ButtonAction = ButtonAction.RetryAction
                // Outside debug builds a version result of 0 or -2 hides the button; every other
                // path in this branch ends with RetryAction.
                if (!BuildConfig.BUILD_TYPE.equals("debug", true) && (deviceVersionResult() == 0 || deviceVersionResult() == -2)) {
                    _buttonAction.value = ButtonAction.HiddenAction
                } else {
                    _buttonAction.value = buttonAction

                    // Handle edge-cases
                    if (!currentUnleashed.isConnected()) {
                        _buttonAction.value = ButtonAction.RetryAction
                        _buttonGroupState.value = ButtonGroupState.GONE
                    } else if (dfuStatus is DfuStatus.Updating) {
                        Logger.error("updateUI: Shouldn't be here dfuState %s unleashedMode %s", dfuStatus.toString(), dfuStatus.toString())
                    } else if (currentUnleashed.isConnected() || currentUnleashed.isDemoMode()) {

                        if (!canUpdate) {
                            buttonAction = ButtonAction.HiddenAction
                        }
                        _buttonAction.value = buttonAction
                    }
                }
            }
            // While an update is pending or running, the button group is removed and only the
            // status texts change.
            dfuStatus is DfuStatus.Updating || dfuStatus == DfuStatus.Cancelled || dfuStatus  == DfuStatus.Ready -> {
                _bannerState.value = BannerState.IdleBanner(bannerVisible)
                _buttonGroupState.value = ButtonGroupState.GONE
                updateDfuStatusText(dfuStatus)
                updateStatusText(dfuStatus)
                // Entering Ready resets the bar to "0%", so a finished earlier run does not linger
                // on screen.
                if (dfuStatus == DfuStatus.Ready) {
                    updateProgress(0)
                }
            }
            // The order of writes matters: updateDriveAppUi sets an action, a result of 0 or -2
            // then hides it, and debug builds finally force RetryAction.
            dfuStatus == DfuStatus.Complete -> {
                _bannerState.value = BannerState.UpdatingBanner(bannerVisible)
                _buttonGroupState.value = ButtonGroupState.ACTIVE
                updateButtonText()
                updateStatusText(dfuStatus)
                updateDfuStatusText(dfuStatus)
                updateDriveAppUi(dfuStatus)
                if (deviceVersionResult() == 0 || deviceVersionResult() == -2) {
                    _buttonAction.value = ButtonAction.HiddenAction
                }
                if (BuildConfig.BUILD_TYPE.equals("debug", true)) {
                    _buttonAction.value = ButtonAction.RetryAction
                }
            }
            // The failure branch leaves the button action as the previous pass set it.
            dfuStatus is DfuStatus.Failure -> {
                _bannerState.value = BannerState.FailedBanner(bannerVisible)
                _buttonGroupState.value = ButtonGroupState.ACTIVE
                updateButtonText()
                updateStatusText(dfuStatus)
                updateDfuStatusText(dfuStatus)
            }
        }
    }

    /**
     * Ready and Updating show only the idle banner. Otherwise, whether the store build is newer
     * decides between the drive-app actions and UpdateAction.
     */
    private fun updateDriveAppUi(dfuState: DfuStatus) {
        when {
            dfuState == DfuStatus.Ready || dfuState is DfuStatus.Updating -> {
                _bannerState.value = BannerState.IdleBanner(bannerVisible)
            }
            else -> {
                if (!isStoreVersionNewer()) {
                    _bannerState.value = BannerState.CheckingBanner(bannerVisible)
                    // Results 1 and -2 both map to the unknown action and leave the icon
                    // untouched.
                    when (deviceVersionResult()) {
                        1 -> {
                            _buttonAction.value = ButtonAction.DriveAppAction.DriveAppUnknownAction
                            } -2 -> {
                            _buttonAction.value = ButtonAction.DriveAppAction.DriveAppUnknownAction
                        } -1 -> {
                            Logger.error("DriveAppUpdateUI -> ")
                            _buttonAction.value = ButtonAction.DriveAppAction.DriveAppNewerAction
                            _iconDrawable.value = resourcesManager.getDrawable(R.drawable.ic_battery_alert)
                            _iconLabel.value = resourcesManager.getString(R.string.drive_app_newer)
                        } 0 -> {
                            _buttonAction.value = ButtonAction.DriveAppAction.DriveAppUpToDateAction
                            _iconDrawable.value = resourcesManager.getDrawable(R.drawable.ic_battery_full)
                            _iconLabel.value = resourcesManager.getString(R.string.battery_full)
                        } else -> {
                            // A result outside 1, 0, -1 and -2 is logged and leaves the action and
                            // icon unchanged.
                            Logger.error("driveAppUpdateUI: Unknown return from dfuHelper.isDfuNewer: %s", deviceVersionResult())
                        }
                    }
                }
                else {
                    // When the store has a newer build, every known result offers UpdateAction,
                    // and only the label and icon differ.
                    when (deviceVersionResult()) {
                        1 -> {
                            _buttonAction.value = ButtonAction.UpdateAction
                            _iconDrawable.value = resourcesManager.getDrawable(R.drawable.ic_battery_alert)
                            _iconLabel.value = resourcesManager.getString(R.string.update_ready)
                            } -2 -> {
                                _buttonAction.value = ButtonAction.UpdateAction
                                _iconDrawable.value = resourcesManager.getDrawable(R.drawable.ic_battery_alert)
                                _iconLabel.value = resourcesManager.getString(R.string.unknown_drive_app)
                            } -1 -> {
                                _buttonAction.value = ButtonAction.UpdateAction
                                _iconDrawable.value = resourcesManager.getDrawable(R.drawable.ic_battery_alert)
                                _iconLabel.value = resourcesManager.getString(R.string.update_drive_app_newer) } 0 -> {
                                _buttonAction.value = ButtonAction.UpdateAction
                                _iconDrawable.value = resourcesManager.getDrawable(R.drawable.ic_battery_full)
                                _iconLabel.value = resourcesManager.getString(R.string.up_to_date)
                            } else -> {
                                Logger.error("driveAppUpdateUI: Unknown return from dfuHelper.isDfuNewer: %s", deviceVersionResult())
                            }
                        }
                    }
            }
        }
    }

    /**
     * Only 0 and -1 have their own texts; results 1, -2 and any other value all show update_drive.
     */
    fun updateButtonText() {
        val textId =
            when (deviceVersionResult()) {
                -2 -> R.string.update_drive
                -1 -> R.string.newer_version
                0 -> R.string.update_unnecessary
                1 -> R.string.update_drive
                else -> R.string.update_drive
            }
        _buttonText.value = resourcesManager.getString(textId)
    }

    /**
     * Reads the flow's current value at call time and converts any Number type to Long.
     */
    private fun storeVersionCode(): Long = (firebaseRealtimeDbManager.storeVersionCodeFlow.value as Number).toLong()

    /**
     * Calls the update manager on every use, so a single updateUI pass may compare the versions
     * several times.
     */
    private fun deviceVersionResult() = firmwareUpdateManager.compareDeviceVersion(currentUnleashed)

    /**
     * The two flows are combined, so each emission from either one delivers the latest pair once
     * both have emitted.
     */
    private fun observeFwUpdateManager() {
        fwUpdateJob?.cancel()
        fwUpdateJob = viewModelScope.launch {
            combine(firmwareUpdateManager.getStatus(), firmwareUpdateManager.getProgressFlow()) { state, progress -> state to progress }
                .collect { (dfuState, dfuProgress) ->
                    Logger.debug("Dfu Update -> dfuState:$dfuState, dfuProgress: $dfuProgress")
                    // updateUI runs only when the status actually changes; progress ticks with the
                    // same status skip it.
                    if (dfuStatus != dfuState) {
                        dfuStatus = dfuState
                        updateUI()
                    }
                    // Progress is shown only during Updating, so progress values that come in
                    // other states are dropped.
                    if (dfuState is DfuStatus.Updating) { updateProgress(dfuProgress.roundToInt())
        }
                }
        }
    }

    /**
     * Reconnects only when BLE was already enabled, the request succeeded, and the device is
     * active but disconnected.
     */
    private fun observeRequirements() {
        requirementsJob?.cancel()
        requirementsJob = viewModelScope.launch {
            requirementsManager.askRequirementsForConnecting(true).collect { (success, state) ->
                if (state == BleRequestManager.BleEnableState.ALREADY_ENABLED && success && !currentUnleashed.isConnected() && currentUnleashed.isActive()) {
                        // The argument is true only when no update is running and the selected
                        // device is the same object the update manager holds.
                        currentUnleashed.connectTo(dfuStatus !is DfuStatus.Updating && currentUnleashed == firmwareUpdateManager.getConnectedDevice())
                    }
                }
            }
        }

    /**
     * The device is reselected before the callback is added, and the UI is refreshed before the
     * collectors start, so the first pass uses the stored dfuStatus.
     */
    fun onResume() {
        currentUnleashed = mainRepository.selectEnabledUnleashed()
        currentUnleashed.addCallback(unleashedListener)
        if (!currentUnleashed.isConnected() && currentUnleashed.isActive() && dfuStatus !is DfuStatus.Updating && firmwareUpdateManager.getConnectedDevice() == currentUnleashed) {
            // Connects right away under the same conditions that observeRequirements checks, apart
            // from the BLE state.
            currentUnleashed.connectTo(null)
        }
        onUnleashedChanged(currentUnleashed, currentUnleashed.getState())
        observeFwUpdateManager()
        observeRequirements()
    }

    /**
     * Stops the requirements collector, but fwUpdateJob keeps collecting until onResume relaunches
     * it or viewModelScope ends.
     */
    fun onStop() {
        unregisterListener()
        requirementsJob?.cancel()
    }

    /**
     * The callback is removed from the old device before the reference is replaced, so the old
     * device stops calling this view model.
     */
    fun refreshUnleashed() {
        unregisterListener()
        currentUnleashed = mainRepository.selectEnabledUnleashed()
        currentUnleashed.addCallback(unleashedListener)
        onUnleashedChanged(currentUnleashed, currentUnleashed.getState())
    }

    /**
     * Function-style getters that expose the same read-only views as the properties above.
     */
    fun getFwVersionText(): LiveData<String> = _fwVersionText
    fun getSerialText(): LiveData<String> = _serialText
    fun getDeviceIcon(): LiveData<DeviceIcon> = _deviceIcon
    fun getStatusTextAndSize(): LiveData<Pair<String, Int>> = _statusTextAndSize
    fun getStatusText(): LiveData<String> = _statusText
    fun getButtonAction(): LiveData<ButtonAction> = _buttonAction
    fun getBannerState(): LiveData<BannerState> = _bannerState

    fun onDestroyView() {
        unregisterListener()
    }

    /**
     * Removes the callback from the current reference only; a device replaced without this call
     * keeps the callback.
     */
    private fun unregisterListener() {
        currentUnleashed.removeCallback(unleashedListener)
    }
}
