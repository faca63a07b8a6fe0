/*
 * Drives the NFC scanning screen on top of the shared barcode view model. At start it switches
 * foreground NFC scanning off and publishes the Promo feature blocker status. When NFC is
 * supported, it then collects tag IDs through NfcTagCollector, which calls back into this class.
 * Two states run side by side. The screen-level UiState is toggled by the action button between
 * Idle and Scanning and can never leave Failed. The inherited BarcodeUiState starts timed jobs on
 * SENDING, SENT_EQUAL_CURRENT and ERROR, which buffer follow-up states or return the screen to
 * idle.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.norteTia

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import app.barcode.ui.BaseBarcodeViewModel
import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState
import app.bluetooth.BluetoothConnector
import app.camera.model.FeatureBlockerStatus
import app.camera3.BarcodeDataContainer
import app.csv2.NetworkChecker
import app.device.decode.ConstantTableMapper
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.AppSettingsManager
import app.gallery.AppStateManager
import app.gallery.BarcodeLogManager
import app.gallery.ErrorInjectionManager
import app.gallery.NfcManager
import app.gallery.NotificationManager2
import app.gallery.SharedPreferencesManager
import app.gallery.VibrationHelper
import app.layout.DimensionConverter
import app.logging.Logger
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import app.unleashed.Unleashed
import app.unleashed.VirtualCameraController
import com.jallalio.unleashed.R
import feature.unlock.Feature
import feature.unlock.FeatureStatus
import feature.unlock.FeatureUnlockManager
import firmware.update.FirmwareUpdateManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import table.EncodingTableManager

class NorteTiaViewModel(
    resourcesManager: ResourceProvider,
    mainRepository: UnleashedManager,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: ParameterMapper,
    messageListManager: NotificationManager2,
    errorInjectionManager: ErrorInjectionManager,
    bleManager: BluetoothConnector,
    constantMapper: ConstantTableMapper,
    errorCodeMapper: ErrorMapper,
    appSettingManager: AppSettingsManager,
    uiDimensionHelper: DimensionConverter,
    tableManager: EncodingTableManager,
    vibrationManager: VibrationHelper,
    featureUnlockManager: FeatureUnlockManager,
    sharedPreferencesManager: SharedPreferencesManager,
    barcodeLoggerManager: BarcodeLogManager,
    appStateManager: AppStateManager,
    private val activityProvider: ActivityProvider,
    private val networkStatusHelper: NetworkChecker
) : BaseBarcodeViewModel(
    resourcesManager,
    mainRepository,
    firmwareUpdateManager,
    cameraSettingMapper,
    messageListManager,
    errorInjectionManager,
    bleManager,
    constantMapper,
    errorCodeMapper,
    tableManager,
    appSettingManager,
    uiDimensionHelper,
    vibrationManager,
    featureUnlockManager,
    sharedPreferencesManager,
    barcodeLoggerManager,
    appStateManager,
) {

    companion object

    //region live data

    private val barcodeUiStateData = MutableLiveData<UiState>()

    /**
     * Assigned once in init from the Promo feature description resource, or empty when Promo has
     * none.
     */
    private val nfcStatusTextData: MutableLiveData<String?>

    private val instructionSpannableData = MutableLiveData<Spannable>()

    private val featureStatusData = MutableLiveData<FeatureBlockerStatus>()
    /**
     * Filled in by checkIfFeatureEnabled, at start and again from onInitialBarcodeReady.
     */
    val featureBlockerStatus: LiveData<FeatureBlockerStatus?> get() = featureStatusData

    val nfcStatusText: LiveData<String?> get() = nfcStatusTextData

    val instructionSpannable: LiveData<Spannable?> get() = instructionSpannableData

    val nfcUiState: LiveData<UiState?> get() = barcodeUiStateData

    //endregion


    //region Top-level UI states

    sealed class UiState(val messageRes: Int?) {
        /**
         * Ready and Idle carry no message resource; the other states name the string the screen
         * shows for them.
         */
        object Ready : UiState(null)
        object Idle : UiState(null)
        object Failed : UiState(R.string.failed)
        object Scanning : UiState(R.string.scanning)
        /**
         * Being a data class, two SCANNED values are equal when their text matches, so scanning
         * "A104" twice in a row leaves the state unchanged the second time.
         */
        data class SCANNED(val scannedValue: String) : UiState(R.string.scanned_text)
    }

    //endregion

    init {
        nfcStatusTextData = MutableLiveData(
            Feature.Promo.descriptionRes?.let {
                resourcesManager.getFormattedString(
                    R.string.format_nfc_is_turned_on_for_promo,
                    resourcesManager.getString(it)
                )
            } ?: ""
        )

        // Foreground scanning is switched off before anything else, so no tag is delivered until
        // the user starts scanning. An unsupported device is set to Failed, and because Failed is
        // sticky the screen stays there.
        viewModelScope.launch {
            // Disable foreground mode scanning by default
            getNFCManager().disableForeground()

            checkIfFeatureEnabled()

            if (!getNFCManager().isNfcSupported) {
                setUiStateIfChanged(UiState.Failed)
                return@launch
            }
            // collect suspends here for as long as tagFlow keeps emitting, so this coroutine does
            // nothing else after this point.
            getNFCManager().tagFlow.collect(NfcTagCollector(this@NorteTiaViewModel, appSettingManager))
        }

        buildInstructionSpannable()
    }

    /**
     * Combines three things into one FeatureBlockerStatus: the licence status for the connected
     * unit's serial number, whether that unit is virtual, and whether the network is up.
     */
    private suspend fun checkIfFeatureEnabled() {
        val cameraId = getConnectedUnleashed().deviceId
        val status = featureUnlockManager.getFeatureStatus(cameraId, Feature.Promo)
        val isVirtualCamera = getConnectedUnleashed() is VirtualCameraController
        val isOnline = networkStatusHelper.isConnected()
        featureStatusData.value = FeatureBlockerStatus(status, isVirtualCamera, isOnline, Feature.Promo, getConnectedUnleashed().deviceId)
    }

    /**
     * Sets the UI state unless it is already the same or the current state is [UiState.Failed].
     */
    internal fun setUiStateIfChanged(state: UiState) {
        // The first call always succeeds, because the value starts as null. After Failed is set,
        // every later call is ignored.
        if ((barcodeUiStateData.value != UiState.Failed) && (barcodeUiStateData.value != state)) {
            barcodeUiStateData.setValue(state)
        }
    }

    private fun buildInstructionSpannable() {
        val source: CharSequence = resourcesManager.getString(R.string.nfc_success_message)
        val spannable = SpannableString(source)

        // Colours every "✓" green, one character at a time; searching again from index + 1 moves
        // past each match. For example, in "✓ a ✓" positions 0 and 4 are coloured.
        var index = spannable.indexOf("✓", 0)
        while (index != -1) {
            spannable.setSpan(
                ForegroundColorSpan(resourcesManager.getColor(R.color.color_bg_green_primary)),
                index, index + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            index = spannable.indexOf("✓", index + 1)
        }

        instructionSpannableData.value = spannable
    }

    override fun getDefaultTriggerAreaConfig() = TriggerAreaConfig.SquarePresetConfig.SquareB

    /**
     * Looked up from the activity's manager registry on each call rather than kept in a field.
     */
    internal suspend fun getNFCManager(): NfcManager {
        return activityProvider.getManagerRegistry().nfcManager
    }

    /**
     * NFC values are used as they arrive, with no conversion.
     */
    override suspend fun convertBarcodeList(barcodeList: List<String>) = barcodeList

    /**
     * Holds at most one state that arrived while SENDING was awaiting confirmation; a newer one
     * replaces the older.
     */
    private var pendingState: BarcodeUiState? = null

    /**
     * Acts only on states the base class accepts. It buffers them during the SENDING window, and
     * mirrors them into mutableCurrentState only until a barcode has been sent. Its result is
     * always false.
     */
    override fun setUiState(state: BarcodeUiState, barcodeContainer: BarcodeDataContainer?): Boolean {
        if (super.setUiState(state, barcodeContainer)) {
            if ((mutableCurrentState.value == BarcodeUiState.SENDING) && isConfirmationPending) {
                pendingState = state
                Logger.log("Buffered next state $state")
                return false
            } else if (hasSentBarcode().not()) {
                mutableCurrentState.value = state
            }

            // Only one timer runs at a time. Clearing the flag is needed because a cancelled job
            // may have set it without reaching the line that clears it.
            timeoutJob?.cancel()
            isConfirmationPending = false

            when (state) {
                BarcodeUiState.SENT_EQUAL_CURRENT,
                BarcodeUiState.ERROR -> {
                    // Holds the result on screen for 3 s before returning to IDLE. The nested
                    // setUiState(IDLE) falls into the else branch, so it starts no further timer.
                    timeoutJob = viewModelScope.launch {
                        isConfirmationPending = true
                        delay(3000L)
                        isConfirmationPending = false

                        // return to idle
                        mutableUiState.value = BarcodeUiState.IDLE
                        if (getConnectedUnleashed()?.isConnected() == true) {
                            //Continue scanning in continuous mode
                            if (appSettingsManager.getRfidScanMethod() == "Continuous Scan") {
                                setUiStateIfChanged(UiState.Scanning)
                                getNFCManager().enableForeground()
                            }
                            setUiState(BarcodeUiState.IDLE)
                        }
                    }
                }

                BarcodeUiState.SENDING -> {
                    // For 1 s any new state is buffered at the check above. It is then replayed
                    // with the flag already cleared, so it is applied rather than buffered again.
                    // For example, a SENT_EQUAL_CURRENT arriving 200 ms after SENDING is applied
                    // at the 1 s mark and then starts the 3 s timer.
                    timeoutJob = viewModelScope.launch {
                        isConfirmationPending = true
                        delay(1000L)
                        isConfirmationPending = false

                        // go to the buffered state
                        pendingState?.let {
                            pendingState = null
                            setUiState(it)
                        }
                    }
                }

                else -> {}
            }
        }

        // Reached even when the base class rejects the state; only a buffered state returns before
        // this.
        updateInfoText(barcodeContainer)
        return false
    }

    fun onNfcActionButtonClicked() {
        viewModelScope.launch {
            // The button only toggles between Idle and Scanning, and foreground NFC is switched on
            // before Scanning is shown. Every other state, including null before any state is set,
            // makes the click do nothing.
            when (barcodeUiStateData.value) {
                UiState.Idle -> {
                    getNFCManager().enableForeground()
                    setUiStateIfChanged(UiState.Scanning)
                }
                UiState.Scanning -> {
                    getNFCManager().disableForeground()
                    setUiStateIfChanged(UiState.Idle)
                }
                UiState.Ready, UiState.Failed, is UiState.SCANNED, null,
                ->
                    return@launch
            }
        }
    }

    override suspend fun processBarcodeContainer(barcodeData: BarcodeDataContainer) {
        super.processBarcodeContainer(barcodeData)
        // In continuous mode, once a screen state exists, the screen goes to Ready; otherwise it
        // goes back to Idle. A Failed screen keeps Failed either way.
        if (appSettingsManager.getRfidScanMethod() == "Continuous Scan" && barcodeUiStateData.value != null
        ) {
            setUiStateIfChanged(UiState.Ready)
        } else {
            setUiStateIfChanged(UiState.Idle)
        }
    }

    override fun resumeListening() {
        viewModelScope.launch {
            val isScanning = activityProvider.getManagerRegistry().nfcManager.isScanning
            // While an NFC scan is in progress on a real unit, this view model re-registers as the
            // unit's callback and clears the scanning flag instead of resuming the base listener.
            if (isScanning && getConnectedUnleashed() !is VirtualCameraController) {
                getConnectedUnleashed().addCallback(this@NorteTiaViewModel)
                activityProvider.getManagerRegistry().nfcManager.setScanning(false)
            } else {
                super.resumeListening()
            }
        }
    }

    override fun onInitialBarcodeReady() {
        setFirstLaunch(false)
        setInfoText(null)

        // The blocker is refreshed from the licence check rather than set to an unlocked status.
        viewModelScope.launch { checkIfFeatureEnabled() }
        // Assigning the same value again makes LiveData dispatch it to its observers once more.
        mutableCurrentState.value = mutableCurrentState.value
    }

    /**
     * Opens the product page by posting a view intent through protectedIntentEvent.
     */
    override fun onOpenProductPage() {
        protectedIntentEvent.value = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.vendor.example/products/rfid-nfc/")
        )
    }

    override fun resetSession() {
        // The sent barcode is cleared first, so the hasSentBarcode check lets
        // BARCODE_NOT_AVAILABLE reach mutableCurrentState.
        setSentBarcode(null)
        setUiState(BarcodeUiState.BARCODE_NOT_AVAILABLE)
    }

    override val screenTitle: String
        get() = resourcesManager.getString(R.string.norte_tia_title)
}

/** The unit's unlock code is its serial number, as FeatureBlockerStatus records it. */
private val Unleashed.deviceId: String get() = getSerialNumber()
