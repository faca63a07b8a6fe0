/*
 * Runs the barcode UI state flow on top of BaseBarcodeViewModel, passing barcode lists through
 * unchanged and using a square trigger-area preset by default. When the base setUiState returns
 * true, the new state goes through a timed flow here. Any state that arrives during the one-second
 * window after SENDING is held back and replayed when the window closes. After SENT_EQUAL_CURRENT
 * or ERROR, a three-second timer puts the UI back to IDLE. These paths share one timeoutJob, the
 * isConfirmationPending flag and bufferedState, and each new state cancels the previous timer
 * before starting its own.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.barcodeManual

import androidx.lifecycle.viewModelScope
import app.barcode.ui.BaseBarcodeViewModel
import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState
import app.bluetooth.BluetoothConnector
import app.camera3.BarcodeDataContainer
import app.devices.UnleashedManager
import app.device.decode.ConstantTableMapper
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.gallery.ErrorInjectionManager
import app.gallery.AppSettingsManager
import app.gallery.AppStateManager
import app.gallery.BarcodeLogManager
import app.gallery.SharedPreferencesManager
import app.gallery.VibrationHelper
import app.layout.DimensionConverter
import com.jallalio.unleashed.R
import app.gallery.MessageListManager
import app.devices.ResourceProvider as ResourcesManager
import app.logging.Logger
import feature.unlock.FeatureUnlockManager
import firmware.update.FirmwareUpdateManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import table.EncodingTableManager
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig

class BarcodeManualViewModel(
    resourcesManager: ResourcesManager,
    mainRepository: UnleashedManager,
    firmwareUpdateManager: FirmwareUpdateManager,
    bleManager: BluetoothConnector,
    messageListManager: MessageListManager,
    errorInjectionManager: ErrorInjectionManager,
    constantMapper: ConstantTableMapper,
    errorCodeMapper: ErrorMapper,
    appSettingManager: AppSettingsManager,
    uiDimensionHelper: DimensionConverter,
    tableManager: EncodingTableManager,
    vibrationManager: VibrationHelper,
    cameraSettingMapper: ParameterMapper,
    featureUnlockManager: FeatureUnlockManager,
    sharedPreferencesManager: SharedPreferencesManager,
    barcodeLoggerManager: BarcodeLogManager,
    appStateManager: AppStateManager,
) : BaseBarcodeViewModel(
    resourcesManager = resourcesManager,
    mainRepository = mainRepository,
    firmwareUpdateManager = firmwareUpdateManager,
    cameraSettingMapper = cameraSettingMapper,
    messageListManager = messageListManager,
    errorInjectionManager = errorInjectionManager,
    bleManager = bleManager,
    constantMapper = constantMapper,
    errorCodeMapper = errorCodeMapper,
    tableManager = tableManager,
    appSettingsManager = appSettingManager,
    uiDimensionHelper = uiDimensionHelper,
    vibrationManager = vibrationManager,
    featureUnlockManager = featureUnlockManager,
    sharedPreferencesManager = sharedPreferencesManager,
    barcodeLoggerManager = barcodeLoggerManager,
    appStateManager = appStateManager,
) {
    // Holds at most one state, so if several arrive within the same SENDING window, only the last
    // is replayed.
    private var bufferedState: BarcodeUiState? = null

    override fun getDefaultTriggerAreaConfig() = TriggerAreaConfig.SquarePresetConfig.SquareB

    // Every exit returns false, whatever the base call returned.
    override fun setUiState(state: BarcodeUiState, barcode: BarcodeDataContainer?): Boolean {
        if (super.setUiState(state, barcode)) {
            when {
                mutableCurrentState.value == BarcodeUiState.SENDING && isConfirmationPending -> {
                    // Applied once the pending send confirmation has elapsed
                    bufferedState = state
                    Logger.instance.log("Buffered next state $state")
                    return false
                }
                else -> {
                    if (!hasSentBarcode()) {
                        mutableCurrentState.value = state
                    }
                    // Cancelling here stops an older timer from resetting the UI to IDLE or
                    // replaying a state after this newer state is set.
                    timeoutJob?.cancel()
                    isConfirmationPending = false
                    when (state) {
                        BarcodeUiState.SENT_EQUAL_CURRENT,
                        BarcodeUiState.ERROR, -> {
                            // Example: ERROR at t=0 sets the UI back to IDLE at about t=3s, unless
                            // another state arrives first and cancels this job at one of the
                            // delays.
                            timeoutJob = viewModelScope.launch {
                                isConfirmationPending = true
                                repeat(3) {
                                    delay(1_000)
                                }
                                isConfirmationPending = false
                                // The UI state is set to IDLE directly. The full setUiState pass
                                // for IDLE runs only while mainDevice reports a connection.
                                mutableUiState.value = BarcodeUiState.IDLE
                                if (mainDevice?.isConnected() == true) {
                                    setUiState(BarcodeUiState.IDLE)
                                }
                            }
                        }

                        BarcodeUiState.SENDING -> {
                            // Example: SENDING at t=0 and SENT_EQUAL_CURRENT at t=0.4s; the second
                            // is buffered, replayed at about t=1s, and then starts its own
                            // three-second IDLE timer.
                            timeoutJob = viewModelScope.launch {
                                isConfirmationPending = true
                                delay(1_000)
                                // The flag must be cleared before the replay, or the buffered
                                // state would meet the SENDING check again and be buffered once
                                // more.
                                isConfirmationPending = false
                                // Replays the state that arrived during the confirmation window,
                                // so it is applied about one second after SENDING, and only once.
                                bufferedState?.let { buffered ->
                                    bufferedState = null
                                    setUiState(buffered)
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
        // This line is skipped only on the buffering path, which returns early.
        updateInfoText(barcode)
        return false
    }

    // Manual entries are used as they stand, with no conversion.
    override suspend fun convertBarcodeList(list: List<String>) = list

    override fun resetSession() {
        setSentBarcode(null)
        // Clears the sent barcode first, then moves the UI to BARCODE_NOT_AVAILABLE through the
        // same state flow.
        setUiState(BarcodeUiState.BARCODE_NOT_AVAILABLE)
    }

    // The title is read from the string resources each time the property is accessed.
    override val screenTitle: String
        get() = resourcesManager.getString(R.string.barcode_manual_title)
}
