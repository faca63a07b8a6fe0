/*
 * Camera screen view model built on the shared settings view model. It adds GPS health reporting,
 * a combined image-quality cell, picker setup for the selected grid slot and hooks for subclasses.
 * updateGridSettings is the main path: it rewrites the text of slot 7, checks GPS again when the
 * GPS mode changes, and sets up the picker. Tracking states come through a listener that
 * resumeListening adds and unregisterListener removes. The latest state, kept in gpsStatus, is
 * combined with the camera's GPS mode to post or clear one message entry and to flag the GPS
 * cells.
 */
package app.camera

import android.os.Bundle
import android.view.KeyEvent
import app.camera.model.CameraIconGlyphs
import app.camera.model.SelectableGridItem as GridAdapterSettings
import app.camera.model.PickerValues
import app.camera.settings.CameraSettingsProvider
import app.camera3.AllowedValuesContainer
import app.camera3.CameraManufacturerContainer
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.device.decode.SettingValueMapper
import app.devices.KeyEventListener
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import app.gallery.KeyEventHelper as AuthService
import app.layout.TimelapseSettingsManager
import app.settings2.ResourceKey.LensInfoKey as CameraInfoKey
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.ErrorCodeKey
import app.settings2.ResourceKey
import app.ui.compose.MeterStyle
import app.unleashed.Unleashed
import bluetooth.ConnectionState
import com.jallalio.unleashed.exceptions.ReadOnlyException
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import com.jallalio.unleashed.services.LocationService
import device.settings.LocationHandler
import device.settings.LocationListener
import firmware.update.FirmwareUpdateManager
import app.logging.Logger
import picker.CameraSettingsViewModel
import table.EncodingTableManager

/**
 * Every constructor argument except locationHandler goes to CameraSettingsViewModel; init keeps
 * locationHandler here so the location listener can be added and removed.
 */
abstract class CameraSettingsScreen(
    resourcesManager: ResourceProvider,
    mainRepository: UnleashedManager,
    uiDataProvider: CameraSettingsProvider,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: ParameterMapper,
    messageListManager: NotificationManager2,
    tableManager: EncodingTableManager,
    callToActionManager: CallToActionUiMapper,
    appModeManager: AppModeManager,
    bottomSheetManager: BottomSheetManager,
    errorCodeMapper: ErrorMapper,
    timelapseSettingsHelper: TimelapseSettingsManager,
    settingValueMapper: SettingValueMapper,
    locationHandler: LocationHandler,
    errorInjectionManager: ErrorInjectionManager

) :
    CameraSettingsViewModel(
        resourcesManager,
        mainRepository,
        uiDataProvider,
        firmwareUpdateManager,
        cameraSettingMapper,
        messageListManager,
        tableManager,
        callToActionManager,
        appModeManager,
        bottomSheetManager,
        errorCodeMapper,
        timelapseSettingsHelper,
        settingValueMapper,
        errorInjectionManager
    ), KeyEventListener {
    /**
     * All GPS warnings are posted under this origin id, so refreshGpsStatus can clear any of them
     * with one removeOrigin call.
     */
    private val gpsListId = "MESSAGE_LIST_UUID_COMBINED_GPS"
    /**
     * Each key event the screen receives is handed to this helper together with the current host.
     */
    private val keyEventHandler = AuthService()
    /**
     * Holds the last tracking state from the location listener. It is null until the first
     * callback, and refreshGpsStatus treats null as unknown: it logs it and clears any GPS
     * message.
     */
    private var gpsStatus: LocationService.TrackingState? = null
    private val locationHandler: LocationHandler
    /**
     * One instance is kept so that the object added in resumeListening is the same one removed in
     * unregisterListener.
     */
    private val locationListener = LocationListener { status: LocationService.TrackingState ->
        onLocationStatusChanged(status)
    }

    /**
     * Runs after the base update for each batch of changed grid slots and container.
     */
    override fun updateGridSettings(
        gridIndexes: List<Int>,
        cameraContainer: CameraSettingContainer
    ) {
        super.updateGridSettings(gridIndexes, cameraContainer)
        // A change to the GPS mode can turn GPS warnings on or off, so the status is evaluated
        // again with the new value.
        if (cameraContainer.type == CameraSettingKey.GpsMode) refreshGpsStatus()
        for (gridIdx in gridIndexes) {
            when (gridIdx) {
                // Slot 7 shows image quality and image size as one text, and it is rewritten only
                // when both containers are readable.
                7 -> {
                    val qualityContainer = mainDevice.getContainer(CameraSettingKey.ImageQuality) as CameraSettingContainer?
                    val resolutionContainer = mainDevice.getContainer(CameraSettingKey.ImageSize) as CameraSettingContainer?
                    val manufacturer = mainDevice.getContainer(CameraInfoKey.Manufacturer) as CameraManufacturerContainer?
                    if (qualityContainer?.isReadable == true && resolutionContainer?.isReadable == true) {
                        // With quality text "A" and size text "B", the cell reads "A", then the
                        // glyph, then "B" for manufacturer code 1, and "AB" for any other or
                        // missing manufacturer.
                        val sb = StringBuilder(qualityContainer.currentValue.valueText)
                        // manufacturer code 1 gets the extra quality glyph
                        if (manufacturer != null &&
                            manufacturer.codedManufacturer == 1
                        ) {
                            sb.append(CameraIconGlyphs.QualityPlus.glyph)
                        }
                        sb.append(resolutionContainer.currentValue.valueText)
                        // The copy is edited and then assigned back, so the change reaches
                        // mutableSettingsInfo as a new list.
                        val settings: MutableList<GridAdapterSettings>? =
                            mutableSettingsInfo.value?.toMutableList()
                        if (settings != null) {
                            settings[gridIdx] = settings[gridIdx].copy(
                                value = sb.toString(),
                                valueKind = "icon"
                            )
                        }
                        // This assignment also runs when settings is null.
                        mutableSettingsInfo.value = settings
                    }
                }
            }
            // indexOfFirst gives -1 when no cell is selected; a null list gives null, and then
            // applyPickerSelection does nothing.
            val selected = mutableSettingsInfo.value?.indexOfFirst { it.isSelected }
            // Runs once for each changed slot, so the picker is rebuilt for this container
            // whenever one of its slots is the selected one.
            applyPickerSelection(cameraContainer, selected)
        }
    }

    /**
     * Returns whatever the helper reports as handled; mainHost may be null here.
     */
    override fun onKeyEvent(event: KeyEvent): Boolean {
        return keyEventHandler.handleKeyEvent(event, this.mainHost)
    }

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        super.onStateChanged(unleashed, connectionState)
        // Any state other than CONNECTED releases the host's trigger; with no host, nothing
        // happens.
        if (connectionState !== ConnectionState.CONNECTED) {
            this.mainHost?.releaseTrigger()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detaching, the grid is reset to the items built by uiDataProvider, replacing the
        // values that the updates wrote into the list.
        mutableSettingsInfo.value = uiDataProvider.buildSettingItems()
    }

    override fun unregisterListener() {
        super.unregisterListener()
        // Matches the addLocationListener call in resumeListening.
        locationHandler.removeLocationListener(locationListener)
        // A ReadOnlyException from the release is only logged. The location listener is already
        // removed.
        try {
            this.mainHost?.releaseTrigger()
        } catch (e: ReadOnlyException) {
            Logger.log(e.localizedMessage)
        }
        // The subclass hook runs last, after the listener and the trigger are released.
        pauseListening()
    }

    override fun resumeListening() {
        Logger.log("on Resume")
        super.resumeListening()
        // Added after the base has resumed, and removed again in unregisterListener.
        locationHandler.addLocationListener(locationListener)
    }

    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        super.onContainerAdded(unleashed, cameraContainer)

        // When an ImageMode container arrives, it is passed to the subclass's onImageModeChanged
        // after the base has handled it.
        if (cameraContainer is CameraSettingContainer && cameraContainer.type == CameraSettingKey.ImageMode)
            onImageModeChanged(cameraContainer)
    }

    abstract fun onImageModeChanged(cameraSettingContainer: CameraSettingContainer)

    /** The status container whose value the camera info bar shows (photos or video remaining). */
    abstract fun getResourceKey(): ResourceKey

    /**
     * Delegates to getResourceKey on every read; the value is not cached.
     */
    override val settingsProvider: ResourceKey
        get() = getResourceKey()

    /** The colour style of the camera info bar's meter. */
    abstract fun getMeterStyle(): MeterStyle

    override fun getCameraInfoProvider(): MeterStyle = getMeterStyle()

    /** The ResourceProvider the screens read their strings from. */
    protected val resourcesManager: ResourceProvider
        get() = resources

    /**
     * Where the grid's settings button leads. The camera screens open no settings page by default,
     * so requestSettingsInfo posts nothing.
     */
    open fun getNavigationTarget(): Pair<Int, Bundle>? = null

    override fun createSettingsArguments(): Pair<Int, Bundle>? = getNavigationTarget()

    /**
     * Called for every control container of a supported device (power, live view, capture),
     * after the base has updated the grid.
     */
    open fun onCameraChanged(unleashed: Unleashed, cameraContainer: AllowedValuesContainer) {}

    /**
     * The subclass hook sees the container only after the base has applied it.
     */
    override fun updateIntervalSettings(unleashed: Unleashed, cameraContainer: AllowedValuesContainer) {
        super.updateIntervalSettings(unleashed, cameraContainer)
        onCameraChanged(unleashed, cameraContainer)
    }

    /**
     * Containers whose in-app errors were applied go the same way as reported ones: settings to
     * the grid update, control values to the control update.
     */
    override fun applyContainerErrors(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        // Errors for an unsupported device are dropped; container types other than the two shown
        // fall through to Unit.
        if (!isDeviceSupported(unleashed)) return
        when (cameraContainer) {
            is CameraSettingContainer -> updateShutterSettings(unleashed, cameraContainer)
            is AllowedValuesContainer -> updateIntervalSettings(unleashed, cameraContainer)
            else -> Unit
        }
    }

    /** Shows one error in place of the pickers, titled with the setting it concerns. */
    protected fun showErrors(title: String?, message: String?) = showErrorMessage(title, message)

    /** Runs last when the screen stops listening (unregisterListener), for the screen's own clean-up. */
    open fun pauseListening() {}

    enum class GpsSetupStep {
        GpsBeforeParingSettings, GpsPairing, GpsAfterPairingSettings
    }

    private fun refreshGpsStatus() {
        val unleashed = mainDevice
        val gpsModeContainer =
            unleashed.getContainer(CameraSettingKey.GpsMode) as CameraSettingContainer?
        val gpsIndexes = getGridIndexesFor(CameraSettingKey.GpsMode)
        for (gridIdx in gpsIndexes) {
            // showMessage becomes true only when the GPS mode is readable, its masked code is 0x10
            // or 0x30 (0x31 and 0xf0 gives 0x30 and passes, 0x21 gives 0x20 and does not), and the
            // tracking state is one of the warning states.
            var showMessage = false
            // the GPS mode is held in the upper four bits of the value
            if (gpsModeContainer != null
                && gpsModeContainer.isReadable
                && ((gpsModeContainer.currentValue.valueCode and 0xf0) == 0x10 || (gpsModeContainer.currentValue.valueCode and 0xf0) == 0x30)
            ) {
                // RunningOk posts nothing; each warning state posts its own error result under
                // gpsListId; null and other states are only logged.
                when (gpsStatus) {
                    LocationService.TrackingState.RunningOk -> {}
                    LocationService.TrackingState.Inactive, LocationService.TrackingState.Starting -> {
                        messageListManager.showUserError(
                            mainDevice,
                            gpsListId,
                            errorCodeMapper.buildErrorResult(ErrorCodeKey.ErrorConstant.NoLocationFromSystem)
                        )
                        showMessage = true
                    }
                    LocationService.TrackingState.RunningWarnTooOld -> {
                        messageListManager.showUserError(
                            mainDevice,
                            gpsListId,
                            errorCodeMapper.buildErrorResult(ErrorCodeKey.ErrorConstant.LocationTooOld)
                        )
                        showMessage = true
                    }
                    LocationService.TrackingState.RunningWarnLowAccuracy -> {
                        messageListManager.showUserError(
                            mainDevice,
                            gpsListId,
                            errorCodeMapper.buildErrorResult(
                                ErrorCodeKey.ErrorConstant.LocationAccuracyBelowThreshold
                            )
                        )
                        showMessage = true
                    }
                    LocationService.TrackingState.AccessDenied -> {
                        messageListManager.showUserError(
                            mainDevice,
                            gpsListId,
                            errorCodeMapper.buildErrorResult(ErrorCodeKey.ErrorConstant.LocationAccessNotGranted)
                        )
                        showMessage = true
                    }
                    else -> {
                        Logger.log("Unknown locationStatus: $gpsStatus")
                    }
                }
            }
            // When there is no warning, the GPS entry is cleared, and this also happens when the
            // GPS mode is off or unreadable.
            if (!showMessage) {
                messageListManager.removeOrigin(mainDevice, gpsListId)
            }
            // The cell's isBad flag follows showMessage; the list is assigned back even when it is
            // null.
            val settings: MutableList<GridAdapterSettings>? = mutableSettingsInfo.value?.toMutableList()
            // -1 is getGridIndexesFor's sentinel for a grid without a GPS cell.
            settings?.takeIf { gridIdx != -1 }?.let {
                it[gridIdx] = it[gridIdx].copy(isBad = showMessage)
            }
            mutableSettingsInfo.value = settings
        }
    }

    /**
     * Sets up the picker only for grid slots of this container's type that equal the selected
     * slot.
     */
    private fun applyPickerSelection(cameraSettingContainer: CameraSettingContainer,selIdx:Int?){
        for (itemNum in getGridIndexesFor(cameraSettingContainer.type)) {
            if (selIdx==null || selIdx != itemNum) continue
            // unitCount is passed to PickerValues; it keeps its default of 2 only for the first
            // key listed in a combined slot.
            var unitCount = 2
            // grid slots that combine several settings in one picker
            when (selIdx) {
                // For example, slot 1 with NDFilter keeps 2, ShutterSpeed gets 1, and any other
                // type is logged and gets 1; slots 1, 4, 5 and 7 all use a dual picker.
                1 -> {
                    when (cameraSettingContainer.type) {
                        CameraSettingKey.NDFilter -> {}
                        CameraSettingKey.ShutterSpeed -> unitCount = 1
                        else -> {
                            Logger.log("selIdx $selIdx char ${cameraSettingContainer.type}")
                            unitCount = 1
                        }
                    }
                    mutablePickerTypeState.value = PickerView.PickerType.dual
                }
                5 -> {
                    when (cameraSettingContainer.type) {
                        CameraSettingKey.NDFilter -> {}
                        CameraSettingKey.LongExposureTime -> unitCount = 1
                        else -> {
                            Logger.log("selIdx $selIdx char ${cameraSettingContainer.type}")
                            unitCount = 1
                        }
                    }
                    mutablePickerTypeState.value = PickerView.PickerType.dual
                }
                4 -> {
                    when (cameraSettingContainer.type) {
                        CameraSettingKey.Flash -> {}
                        CameraSettingKey.ExposureCompensation -> unitCount = 1
                        else -> {
                            Logger.log("selIdx $selIdx char ${cameraSettingContainer.type}")
                            unitCount = 1
                        }
                    }
                    mutablePickerTypeState.value = PickerView.PickerType.dual
                }
                7 -> {
                    when (cameraSettingContainer.type) {
                        CameraSettingKey.ImageSize -> {}
                        CameraSettingKey.ImageQuality -> unitCount = 1
                        else -> {
                            Logger.log("selIdx $selIdx char ${cameraSettingContainer.type}")
                            unitCount = 1
                        }
                    }
                    mutablePickerTypeState.value = PickerView.PickerType.dual
                }
                // Slot 11 uses a triple picker: GpsInterval keeps 2, GpsPriority gets 3, and
                // GpsMode and any other type get 1.
                11 -> {
                    when (cameraSettingContainer.type) {
                        CameraSettingKey.GpsInterval -> {}
                        CameraSettingKey.GpsPriority -> unitCount = 3
                        CameraSettingKey.GpsMode -> {
                            if (cameraSettingContainer.isWritable) {
                                if (!cameraSettingContainer.isReadable) {
                                }
                            }
                            unitCount = 1
                        }
                        else -> unitCount = 1
                    }
                    mutablePickerTypeState.value = PickerView.PickerType.triple
                }
                else -> {
                    // Other slots below 11 get a single picker, while slots above 11 keep whatever
                    // picker type was set before; all of them use unitCount 1.
                    if (selIdx < 11) {
                        if (cameraSettingContainer.isWritable) {
                            if (!cameraSettingContainer.isReadable) {
                            }
                        }
                        mutablePickerTypeState.value = PickerView.PickerType.single
                    }
                    unitCount = 1
                }
            }
            // The picker gets exactly one entry, built from the container's allowed and current
            // values, with wrap and force turned off.
            mutablePickerItems.value = listOf(
                PickerValues(
                    unitCount,
                    cameraSettingContainer.type,
                    cameraSettingContainer.allowedValues,
                    cameraSettingContainer.currentValue,
                    cameraSettingContainer.isWritable,
                    wrap = false,
                    force = false
                )
            )
            // Only a single-unit picker for a setting without write permission shows an error. The
            // in-app error is taken before the characteristic error, and nothing is shown when its
            // user string is null.
            if (unitCount == 1 && !cameraSettingContainer.permissions.writeable) {
                val errorMessage = cameraSettingContainer.permissions.let {
                    (it.inAppError ?: it.characteristicError).userString
                }
                if (errorMessage != null)
                    showErrorMessage(cameraSettingContainer.type.toString(), errorMessage)
            }
        }
    }

    /**
     * Called by the location listener. The state is stored before the refresh because
     * refreshGpsStatus reads gpsStatus.
     */
    private fun onLocationStatusChanged(status: LocationService.TrackingState) {
        gpsStatus = status
        refreshGpsStatus()
    }

    init {
        this.locationHandler = locationHandler
    }
}
