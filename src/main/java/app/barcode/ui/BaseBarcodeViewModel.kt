/*
 * Drives a barcode-sending screen for one connected device. It encodes and sends a barcode, then
 * waits for the device to report the barcode it now holds, and turns each reply into a UI state, a
 * log entry and haptic or audio feedback. Containers arrive through onContainerAdded, and data
 * containers go through processBarcodeContainer, which paces replies, recovers a timed-out send,
 * shows the first reply after listening starts and otherwise dispatches to the success or failure
 * handlers. sentBarcode is the shared in-flight marker: sendBarcode sets it and the timeout,
 * confirmation and failure paths clear it, so one send runs at a time. State containers decide
 * availability and progress, a compatibility setting chooses the separator used to split and match
 * barcode lists, and construction checks stored display dates for a feature introduction.
 */
package app.barcode.ui

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.bluetooth.BluetoothConnector
import app.camera.encoding.UiValue
import app.camera.model.MessageListItem
import app.camera3.BarcodeDataContainer
import app.camera3.BarcodeStateContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraStatusPhotosRemainingContainer
import app.camera3.ProtocolContainer
import app.camerainfo.BaseCameraInfoViewModel
import app.device.decode.BarcodeMapper
import app.device.decode.ConstantTableMapper
import app.device.decode.DelimiterProvider
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.gallery.AppSettingsManager
import app.gallery.AppStateManager
import app.gallery.BarcodeLogManager
import app.gallery.BarcodeLogManager.LogStatus
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import app.gallery.SharedPreferencesManager
import app.gallery.VibrationHelper
import app.layout.DateTimeUtils
import app.layout.DimensionConverter
import app.settings2.ErrorCodeKey
import app.settings2.ErrorCodeKey.ErrorConstant as Info
import app.settings2.MessageSeverity
import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.ResourceKey.DataKey
import timer.CountdownTimer
import app.trigger.PhotoTriggerDriver
import app.ui.compose.MeterStyle
import app.unleashed.Unleashed
import app.unleashed.VirtualCameraController
import bluetooth.ConnectionState
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import com.jallalio.unleashed.exceptions.ReadOnlyException
import com.jallalio.unleashed.presentation.ui.fragments.main.norteTia.NorteTiaViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel
import feature.unlock.Feature
import feature.unlock.FeatureUnlockManager
import firmware.update.FirmwareUpdateManager
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import table.EncodingTableManager
import timber.log.Timber

/**
 * Subclasses supply resetSession and convertBarcodeList. Parameters without val are only passed on
 * to the camera-info base class and reached later through its members.
 */
abstract class BaseBarcodeViewModel(
    @get:JvmName("resourcesManagerRef") internal val resourcesManager: ResourceProvider,
    mainRepository: UnleashedManager,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: ParameterMapper,
    messageListManager: NotificationManager2,
    errorInjectionManager: ErrorInjectionManager,
    private val bleManager: BluetoothConnector,
    private val constantMapper: ConstantTableMapper,
    errorCodeMapper: ErrorMapper,
    private val tableManager: EncodingTableManager,
    @get:JvmName("appSettingsManagerRef") protected val appSettingsManager: AppSettingsManager,
    private val uiDimensionHelper: DimensionConverter,
    private val vibrationManager: VibrationHelper,
    @get:JvmName("featureUnlockManagerRef") protected val featureUnlockManager: FeatureUnlockManager,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val barcodeLoggerManager: BarcodeLogManager,
    private val appStateManager: AppStateManager
) : BaseCameraInfoViewModel(
    mainRepository,
    firmwareUpdateManager,
    cameraSettingMapper,
    messageListManager,
    errorCodeMapper,
    errorInjectionManager
) {

    /**
     * Latest state container from the device. It stays null until the first one arrives, and
     * updateInfoText then reports initializing or an empty error line. The JvmName keeps the
     * generated getter from clashing with getBarcodeContainer() below, and the other renamed
     * accessors in this class avoid the same clash.
     */
    @get:JvmName("barcodeContainerValue") protected var barcodeContainer: BarcodeStateContainer? = null

    /**
     * Time of the last send. waitMinimumInterval paces incoming replies against it, and null means
     * no wait.
     */
    private var lastSendTimeMillis: Long? = null
    /**
     * This class only cancels it, on any connection state other than CONNECTED. Subclasses assign
     * it through setTimeoutJob or the renamed setter.
     */
    @get:JvmName("timeoutJobValue") @set:JvmName("timeoutJobAssign") protected var timeoutJob: Job? = null
    /**
     * At most one send timer runs: sendBarcode cancels the previous one before starting a new one,
     * and a disconnect cancels it too.
     */
    private var sendTimeoutTimer: CountdownTimer? = null
    /**
     * Holds the barcode whose send timed out, so a later reply that matches it can still be
     * counted as a confirmation by confirmPendingBarcode.
     */
    private var pendingBarcode: String? = null
    /**
     * Non-null while a send awaits its reply. sendBarcode refuses a second send until the timeout,
     * confirmation or failure path sets it back to null.
     */
    @get:JvmName("sentBarcodeValue") @set:JvmName("sentBarcodeAssign") protected var sentBarcode: String? = null
    /**
     * Set by screens and cleared on any connection state other than CONNECTED. Besides its
     * accessors, nothing else in this class reads it.
     */
    private var confirmationPending = false

    /**
     * True after a failure with error code 28. The next confirmation or failure clears it, and
     * while it holds, updateInfoText shows the table text for that error.
     */
    private var barcodeNotFits = false
    /**
     * When set, updateInfoText shows this text instead of computing one.
     */
    private var infoText: String? = null
    /**
     * Set when a send gets no reply in time. updateInfoText shows the no-confirmation message
     * until a confirmation or failure reply, a new send or a connection change clears it.
     */
    private var barcodeTimedOut = false
    private val barcodeType = MeterStyle.CLASSIC
    /**
     * Flipped by toggleAutoRetry. It picks send mode 1 instead of 0 and pins progress to 0.
     */
    private var autoRetry = false
    /**
     * Used to split and match barcode lists. It is replaced by the delimiter of the device's
     * compatibility setting when that container arrives.
     */
    private var separator = ","

    // To Ignore Initial Read Barcode String
    private var awaitingInitialBarcode = true

    /**
     * Shown UI state, starting at OFF. Screens observe uiState, while subclasses reach the mutable
     * object through the accessors further down.
     */
    private val currentState = MutableLiveData(BarcodeUiState.OFF)
    val uiState: LiveData<BarcodeUiState> = currentState

    /**
     * Filled only in resumeListening for the entagged flavor; otherwise it stays false.
     */
    private val featureEnabled = MutableLiveData(false)

    /**
     * Mirrors the append-button-disabled setting for the entagged flavor. Screens read it through
     * getFlash and hasBarcodes.
     */
    private val flashAvailable = MutableLiveData(false)

    /**
     * Percent from updateProgress. It stays at 100 until the first state container arrives, and
     * getStatusIconResId treats any value below 100 as active.
     */
    private val progressPercent = MutableLiveData(100)

    /**
     * Fired by the append-barcodes dialog's action so the screen can close it.
     */
    private val dismissEvent = SingleEventLiveData<Boolean>()
    /**
     * Pairs the display list with the separator in force when it was built, so a screen can join
     * the items back the same way.
     */
    private val featureList = MutableLiveData<Pair<List<String>, String>>()

    // State used while a blank barcode is being sent
    private val blankBarcodeState = MutableLiveData(BarcodeUiState.IDLE)

    /**
     * Subclasses post intents here; screens observe the same object through intentEvent.
     */
    @get:JvmName("protectedIntentEventRef") protected val protectedIntentEvent = SingleEventLiveData<Intent>()
    val intentEvent: SingleEventLiveData<Intent> = protectedIntentEvent

    /**
     * Carries a raw sound resource id for the screen to play. showFeedback is its only sender.
     */
    private val messageEvent = SingleEventLiveData<Int>()

    fun getFlash(): LiveData<Boolean> = flashAvailable

    /**
     * Built on first use and shown for 10 seconds by toggleAutoRetry when the append button is
     * disabled.
     */
    private val appendBarcodesErrorDialog: MessageListItem by lazy {
        MessageListItem(
            "appendBarcodesError",
            MessageSeverity.Info,
            resourcesManager.getString(R.string.error_dialog_barcodes_append_title),
            action = ({
                dismissEvent.value = true
            })
        )
    }

    /**
     * Represents the various UI states for the Barcode operation.
     */
    enum class BarcodeUiState {
        OFF, // Initial
        IDLE, // Ready
        SCANNING,  //Scanning
        SENDING,  // barcode sending to unleashed
        SENT_EQUAL_CURRENT, //barcode equal to unleashed's barcode
        ERROR,
        BARCODE_NOT_AVAILABLE,
        PERMISSION_DENIED
    }

    companion object

    protected fun setTimeoutJob(job: Job?) {
        timeoutJob = job
    }

    /**
     * Logs the reason and returns false without sending when a send is still in flight or the
     * barcode service is unavailable. Otherwise it marks the barcode as in flight, sends the
     * encoded command and starts a 5-second timer whose end calls onBarcodeTimeout. A given mode
     * overrides the default, which is 1 with auto retry on and 0 otherwise.
     */
    open fun sendBarcode(newBarcode: String, mode: Int? = null): Boolean {

        if (sentBarcode != null) {
            Timber.w("sendBarcode [$newBarcode] while waiting for response, abort")
            barcodeLoggerManager.logEntry(
                mainDevice,
                newBarcode,
                this::class.java,
                LogStatus.FailedStatus("Another barcode is being sent")
            )
            return false
        }

        if (currentState.value == BarcodeUiState.BARCODE_NOT_AVAILABLE) {
            Timber.w("sendBarcode [$newBarcode], Barcode not available")
            barcodeLoggerManager.logEntry(
                mainDevice,
                newBarcode,
                this::class.java,
                LogStatus.FailedStatus("Barcode Service is not available")
            )
            return false
        }

        // Read by waitMinimumInterval to pace the handling of replies after this send.
        lastSendTimeMillis = System.currentTimeMillis()
        barcodeTimedOut = false

        Timber.d("sendingBarcode $newBarcode")

        appStateManager.pauseEntagged(mainDevice)

        // Set before the command goes out, so the reply handler finds the barcode in flight when
        // the reply arrives.
        sentBarcode = newBarcode

        setUiState(BarcodeUiState.SENDING)
        // sendSpaceBarcode passes mode 4; a null mode from any caller falls back to the auto-retry
        // choice.
        mainDevice.sendCommand(
            BarcodeMapper.encodeBarcode(newBarcode, mode ?: if (autoRetry) 1 else 0)
        )

        // Handle Send Timeout
        sendTimeoutTimer?.cancel()
        // The previous timer was cancelled just above, so only this send's deadline can fire.
        // onTick has nothing to do.
        sendTimeoutTimer = CountdownTimer(
            durationMillis = 5_000,
            intervalMillis = 1000L,
            callback = object : CountdownTimer.CountdownCallback {
                override fun onTick() {
                }

                override fun onFinish() {
                    onBarcodeTimeout()
                }
            }
        )
        sendTimeoutTimer?.start()

        // ClearStatus gets true only when the sent barcode is blank, as with sendSpaceBarcode.
        barcodeLoggerManager.logEntry(
            mainDevice,
            newBarcode,
            this::class.java,
            LogStatus.ClearStatus(hasSentBarcode()),
            autoRetry
        )
        showFeedback(VibrationHelper.VibrationType.SHORT, ConfirmationResult.SUCCESS_SENT)
        return true
    }

    protected fun getBarcodeContainer(): BarcodeStateContainer? = barcodeContainer

    protected fun getTimeoutJob(): Job? {
        return timeoutJob
    }

    protected fun getSentBarcode(): String? {
        return sentBarcode
    }

    protected fun hasSentBarcode(): Boolean {
        // True only when a blank or whitespace barcode is in flight, such as the single space from
        // sendSpaceBarcode. Returns false when nothing is in flight.
        return sentBarcode?.isBlank() ?: false
    }

    /**
     * Hands out the mutable state itself, so subclasses can set it directly.
     */
    protected fun getCurrentState(): MutableLiveData<BarcodeUiState> {
        return currentState
    }

    fun getBlankBarcodeState(): LiveData<BarcodeUiState> {
        return blankBarcodeState
    }

    protected fun getMutableBlankBarcodeState(): MutableLiveData<BarcodeUiState> {
        return blankBarcodeState
    }

    fun getFeatureEnabled(): LiveData<Boolean> {
        return featureEnabled
    }

    fun getDismissEvent(): SingleEventLiveData<Boolean> {
        return dismissEvent
    }

    protected fun getFeatureUnlockManager(): FeatureUnlockManager {
        return featureUnlockManager
    }

    /**
     * A reply that matches the timed-out barcode restores it as the in-flight barcode and clears
     * the timeout flag, so handleConfirmationBarcode treats the late reply as a match. It does
     * nothing while another send is in flight. Example: "A" times out, then a reply "A,B" arrives
     * with separator ","; sentBarcode becomes "A" again.
     */
    protected fun confirmPendingBarcode(cameraContainer: BarcodeDataContainer) {
        if (sentBarcode == null && pendingBarcode != null &&
            isBarcodeMatching(cameraContainer.barcode, pendingBarcode)
        ) {
            sentBarcode = pendingBarcode
            barcodeTimedOut = false
        }
    }

    /**
     * Called on every connection state other than CONNECTED, before the timers are cancelled.
     */
    abstract fun resetSession()

    /**
     * With auto retry on, the bar is pinned at 0. Otherwise progress is 100 minus the container's
     * timeout taken as a percent of the append-timeout setting, and each value defaults to 1 when
     * missing. Example: timeout 2 and setting 4 give a ratio of 0.5 and progress 50. No state
     * container and no setting give 1/1 and progress 0.
     */
    private fun updateProgress() {
        if (autoRetry) {
            progressPercent.value = 0
            return
        }
        val delayVal = mainDevice.getContainer(CameraSettingKey.BarcodeAppendTimeout) as CameraSettingContainer?
        val delayMs = (delayVal?.currentValue2?.valueCode ?: 1)

        val barcodeContainer = mainDevice.getContainer(DataKey.Status) as BarcodeStateContainer?
        val timeoutMillis = barcodeContainer?.timeout ?: 1

        val progressRatio = timeoutMillis.toFloat() / delayMs
        val progress = 100 - (progressRatio * 100).toInt()

        progressPercent.value = progress
    }

    protected fun setInfoText(infoText: String?) {
        this.infoText = infoText
    }

    protected fun getInfoText(): String? = infoText

    /**
     * An explicit infoText wins. Otherwise the unavailable state picks the first matching cause
     * from: Bluetooth off, device initializing, device not connected, no state container, an "n/a"
     * characteristic error, and finally the error's own text. In other states, a missing container
     * or a non-zero characteristic error shows that error's text, then a timeout shows the
     * five-second message, then a too-long barcode shows the table text. cameraContainer only
     * supplies the error code for that last case.
     */
    open fun updateInfoText(cameraContainer: BarcodeDataContainer? = null) {
        var text: String? = infoText

        if (text == null) {
            text = if (currentState.value == BarcodeUiState.BARCODE_NOT_AVAILABLE) {
                when {
                    !bleManager.isConnected() -> resolveErrorMessage(Info.BluetoothDisabled)

                    mainDevice.state == ConnectionState.INITIALIZING ->
                        resolveErrorMessage(Info.UnleashedInitializing)

                    mainDevice.state != ConnectionState.CONNECTED ->
                        resolveErrorMessage(Info.BluetoothDisconnected)

                    barcodeContainer == null ->
                        resolveErrorMessage(Info.UnleashedInitializing)

                    // A characteristic error whose text is "n/a" is reported as still initializing
                    // rather than shown.
                    barcodeContainer?.permissions?.characteristicError?.userString
                        ?.trim()
                        ?.equals("n/a", ignoreCase = true) == true ->
                        resolveErrorMessage(Info.UnleashedInitializing)

                    else -> {
                        Timber.d("connection " + (mainDevice.state))
                        barcodeContainer?.permissions?.characteristicError?.userString
                    }
                }
            } else if (barcodeContainer == null || barcodeContainer?.permissions?.characteristicError?.errorCode != 0) {
                // With no container this yields null, which leads to clearError below.
                barcodeContainer?.permissions?.characteristicError?.userString
            } else if (barcodeTimedOut) {
                resolveErrorMessage(Info.NoConfirmationBarcodeReceivedAfterFiveSeconds)
            } else {

                // Falls back to code 28 when no reply is given, which is the code that sets
                // barcodeNotFits.
                val error: UiValue? = if (barcodeNotFits) {
                    tableManager.findValueOrDefault(
                        "errorCode",
                        cameraContainer?.errorCode ?: 28
                    )
                } else {
                    null
                }
                error?.user
            }
        }

        // The item is posted even when text is null. The null check below then clears the shown
        // error and the view state.
        showError(
            MessageListItem(
                "infoText",
                MessageSeverity.Info,
                text
            ),
            null
        )

        if (text == null) {
            clearError()
        }
    }

    /**
     * Returns the mapper's message for the key. The mapped constant code is looked up only so it
     * can be logged when the message contains "n/a".
     */
    fun resolveErrorMessage(errorConstant: ErrorCodeKey): String {
        val errorCode = constantMapper.getConstants()[errorConstant]
        val errorStr = errorCodeMapper().getErrorMessage(errorConstant)
        if (errorStr.contains("n/a", ignoreCase = true)) {
            Timber.e("errorStr (" + errorCode + ") is: " + errorStr)
        }

        return errorStr
    }

    /**
     * Called on Dispatchers.Default from transformAndShowBarcode; it turns the split items into
     * display strings.
     */
    abstract suspend fun convertBarcodeList(barcodes: List<String>): List<String>

    fun getFeatureList(): LiveData<Pair<List<String>, String>> {
        return featureList
    }

    /**
     * Work runs on Dispatchers.Default, so the result goes out with postValue rather than
     * setValue. A null or blank barcode, or a null conversion, shows the get-ready placeholder.
     * Example: "A,B" with separator "," is split into ["A", "B"] before conversion.
     */
    protected fun transformAndShowBarcode(barcode: String?) {

        viewModelScope.launch(Dispatchers.Default) {
            val list = if (barcode.isNullOrBlank()) {
                null
            } else {
                splitBarcodes(barcode)?.let { itemList ->
                    convertBarcodeList(itemList)
                }
            }
            val safeList = list ?: listOf(resourcesManager.getString(R.string.barcode_get_ready))
            featureList.postValue(Pair(safeList, getSeparator()))
        }
    }

    /**
     * Null in gives null out. Kotlin's split always returns at least one element, so a barcode
     * without the separator comes back as a single item.
     */
    protected fun splitBarcodes(barcode: String?): List<String>? {
        return barcode?.split(separator)
    }

    protected fun getSeparator(): String {
        return separator
    }

    /**
     * A null input never matches. An input that starts with the separator must be a prefix of the
     * device barcode, and any other input must equal one of its separated items. Example with ",":
     * device "A,B" matches "B"; device ",X,Y" matches ",X".
     */
    protected fun isBarcodeMatching(cameraBarcode: String?, inputBarcode: String?): Boolean {
        if (inputBarcode == null) return false
        return if (inputBarcode.startsWith(separator))
            cameraBarcode?.startsWith(inputBarcode) == true
        else splitBarcodes(cameraBarcode)?.contains(inputBarcode) == true
    }

    /**
     * Makes at least one second pass between the last send and reply handling. Example: a reply
     * 300 ms after a send waits 700 ms more. With no send yet, the fallback makes the gap exactly
     * 1000 ms, so there is no wait.
     */
    protected suspend fun waitMinimumInterval() {
        val currentTime = System.currentTimeMillis()
        val lastTime = lastSendTimeMillis ?: (currentTime - 1000)  // Force no delay if null
        val timeSinceLastSend = currentTime - lastTime

        if (timeSinceLastSend < 1000) {
            delay(1000 - timeSinceLastSend)
        }
    }

    /**
     * Keeps the unanswered barcode in pendingBarcode for confirmPendingBarcode, marks the timeout
     * and clears the in-flight marker so new sends are allowed. The ERROR state and a true result,
     * which offers a retry, apply only when the service was not already unavailable. Logging and
     * failure feedback run whenever the timeout flag is set, and that flag may be left from an
     * earlier timeout when nothing is in flight.
     */
    open fun onBarcodeTimeout(): Boolean {
        pendingBarcode = sentBarcode
        val timedOutBarcode = pendingBarcode

        var showRetry = false
        if (timedOutBarcode != null) {
            // No confirmation arrived before the timeout
            Timber.w("waiting for write callback but timed out")
            barcodeTimedOut = true
            if (currentState.value != BarcodeUiState.BARCODE_NOT_AVAILABLE) {
                setUiState(BarcodeUiState.ERROR)
                showRetry = true
            }
            sentBarcode = null
        }

        if (barcodeTimedOut)
        {
            barcodeLoggerManager.logEntry(
                mainDevice,
                timedOutBarcode ?: "",
                this::class.java,
                LogStatus.FailedStatus("Barcode Timeout")
            )
            showFeedback(VibrationHelper.VibrationType.LONG, ConfirmationResult.FAILED)
        }

        return showRetry
    }

    /**
     * Sends a single space in mode 4. Because it is blank, its states go to blankBarcodeState
     * while it is in flight.
     */
    fun sendSpaceBarcode() {
        sendBarcode(" ", 4)
    }

    /**
     * Matches devices by address, ignoring case. The callbacks below drop events from any other
     * device.
     */
    override fun isDeviceSupported(other: Unleashed): Boolean {
        return mainDevice.address2.equals(other.address2, ignoreCase = true)
    }

    fun isUnitConnected(): Boolean {
        return mainDevice.isConnected()
    }

    fun isVirtualDevice(): Boolean {
        return mainDevice is VirtualCameraController
    }

    /**
     * Progress is recomputed from each container first. A container that is not available or not
     * writable marks the service unavailable. A usable one moves an unavailable screen back to
     * IDLE, or else only refreshes the info text.
     */
    open fun onBarcodeContainerChanged(barcodeStateContainer: BarcodeStateContainer) {
        barcodeContainer = barcodeStateContainer
        Timber.d("BarcodeStateContainer, $barcodeContainer")
        updateProgress()

        when {
            barcodeStateContainer.permissions.available.not()
                    || barcodeStateContainer.permissions.writeable.not() -> {
                setUiState(BarcodeUiState.BARCODE_NOT_AVAILABLE)
            }

            else -> {
                if (currentState.value == BarcodeUiState.BARCODE_NOT_AVAILABLE) {
                    setUiState(BarcodeUiState.IDLE)
                } else {
                    updateInfoText(null)
                }
            }
        }
    }

    /**
     * A reply that does not match, while no blank send is in flight, is shown as the device's
     * barcode. With nothing in flight it counts as an unsolicited success; otherwise it is a
     * failure naming both barcodes. Either way the result is false. A matching reply, or any reply
     * while a blank barcode is in flight, is a confirmed success and returns true. The in-flight
     * marker is always cleared at the end.
     */
    open suspend fun handleConfirmationBarcode(cameraContainer: BarcodeDataContainer): Boolean {
        barcodeNotFits = false
        barcodeTimedOut = false
        val confirmed: Boolean
        if (!isBarcodeMatching(cameraContainer.barcode, sentBarcode) && !hasSentBarcode()) {
            transformAndShowBarcode(cameraContainer.barcode)
            if (sentBarcode == null) {
                onBarcodeConfirmationSuccess(cameraContainer, true)
            } else {
                val message = "Confirmation Barcode not equal to sent : Send-> " + sentBarcode +
                        ", Received-> " + cameraContainer.barcode
                onBarcodeConfirmationFailed(cameraContainer, false, message)
            }
            confirmed = false
        } else {
            Timber.d("received barcode, " + cameraContainer.barcode)
            onBarcodeConfirmationSuccess(cameraContainer, false)
            confirmed = true
        }

        // The info text is refreshed here only when nothing was in flight.
        if (sentBarcode == null) {
            updateInfoText()
        }
        sentBarcode = null
        return confirmed
    }

    /**
     * Handles the first reply after listening starts: it shows the reply and sets IDLE without
     * logging or feedback, and drops any in-flight marker.
     */
    open suspend fun handleInitialBarcode(barcodeContainer: BarcodeDataContainer) {
        barcodeNotFits = false
        awaitingInitialBarcode = false
        withContext(Dispatchers.Main) {
            setUiState(BarcodeUiState.IDLE)
        }
        withContext(Dispatchers.Default) {
            transformAndShowBarcode(barcodeContainer.barcode)
        }
        sentBarcode = null
    }

    /**
     * unsolicited means the device changed its barcode without a send from here. Only a reply to a
     * send moves the state to SENT_EQUAL_CURRENT. Both cases log a success and give the double
     * vibration and the confirm sound.
     */
    private suspend fun onBarcodeConfirmationSuccess(cameraContainer: BarcodeDataContainer, unsolicited: Boolean) {
        if (!unsolicited) {
            withContext(Dispatchers.Main) {
                setUiState(BarcodeUiState.SENT_EQUAL_CURRENT)
            }
        }
        transformAndShowBarcode(cameraContainer.barcode)
        barcodeLoggerManager.logEntry(
            mainDevice,
            cameraContainer.barcode,
            this::class.java,
            LogStatus.SuccessStatus(unsolicited)
        )
        showFeedback(VibrationHelper.VibrationType.DOUBLE, ConfirmationResult.SUCCESS_RECEIVED)
    }

    /**
     * Sets ERROR with the reply on the main thread, logs the message, and gives the long vibration
     * and the failure sound.
     */
    private suspend fun onBarcodeConfirmationFailed(
        cameraContainer: BarcodeDataContainer?,
        unsolicited: Boolean,
        message: String
    ) {
        withContext(Dispatchers.Main) {
            setUiState(BarcodeUiState.ERROR, cameraContainer)
        }
        barcodeLoggerManager.logEntry(
            mainDevice,
            cameraContainer?.barcode ?: "",
            this::class.java,
            LogStatus.FailedStatus(message)
        )
        showFeedback(VibrationHelper.VibrationType.LONG, ConfirmationResult.FAILED)
    }

    open fun onInitialBarcodeReady() {

    }

    open fun onBarcodeCleared() {

    }

    /**
     * Error code 28 sets barcodeNotFits for updateInfoText. Code 23 is logged and signalled but
     * leaves the state unchanged. Any failure ends the in-flight send.
     */
    open suspend fun handleBarcodeFailure(cameraContainer: BarcodeDataContainer) {
        barcodeTimedOut = false
        barcodeNotFits = cameraContainer.errorCode == 28
        if (cameraContainer.errorCode != 23) {
            setUiState(BarcodeUiState.ERROR, cameraContainer)
        }
        barcodeLoggerManager.logEntry(
            mainDevice,
            cameraContainer.barcode,
            this::class.java,
            LogStatus.FailedStatus(if (barcodeNotFits) "Barcode not fits" else null)
        )
        showFeedback(VibrationHelper.VibrationType.LONG, ConfirmationResult.FAILED)
        sentBarcode = null
    }

    /**
     * Order matters: pacing first, then pending recovery so a late reply counts as a confirmation.
     * The first container after unregisterListener is only displayed, never treated as a
     * confirmation or failure.
     */
    open suspend fun processBarcodeContainer(cameraContainer: BarcodeDataContainer) {
        waitMinimumInterval()
        confirmPendingBarcode(cameraContainer)

        if (awaitingInitialBarcode) {
            handleInitialBarcode(cameraContainer)
            return
        }

        when {
            // Any non-zero error code is a failure; zero goes on to the match check.
            cameraContainer.errorCode != 0 -> handleBarcodeFailure(cameraContainer)
            else -> handleConfirmationBarcode(cameraContainer)
        }
    }

    /**
     * Vibration and sound are gated by separate settings, so either, both or neither may run. The
     * sound is only published as a resource id for the screen to play.
     */
    private fun showFeedback(
        type: VibrationHelper.VibrationType,
        result: ConfirmationResult
    ) {
        if (appSettingsManager.isBarcodeHapticFeedbackEnabled()) {
            vibrationManager.vibrate(type)
        }

        if (appSettingsManager.isBarcodeAudioFeedbackEnabled()) {
            val soundRes = when (result) {
                ConfirmationResult.SUCCESS_SENT -> R.raw.appended_sucess_sent_sound
                ConfirmationResult.SUCCESS_RECEIVED -> R.raw.appended_sucess_confirm_sound
                ConfirmationResult.FAILED -> R.raw.appended_failure_sound
            }
            messageEvent.value = soundRes
        }
    }

    /**
     * Despite the name, returns a color value. It is the disabled color when the append button is
     * off, light green while progress is below 100, and the overlay color otherwise. A missing
     * progress value counts as 100.
     */
    fun getStatusIconResId(): Int {
        return when {
            appSettingsManager.isAppendButtonDisabled() -> resourcesManager.getColor(
                R.color.icon_deisabled
            )

            (progressPercent.value ?: 100) < 100 -> resourcesManager.getColor(R.color.green_light)
            else -> resourcesManager.getColor(R.color.overlay_color)
        }
    }

    enum class ConfirmationResult {
        FAILED,
        SUCCESS_SENT,
        SUCCESS_RECEIVED
    }

    /**
     * Returns whether the requested state differs from the one tracked for the current case. While
     * a blank barcode is in flight, blankBarcodeState takes the new value; otherwise the
     * comparison is against currentState.
     */
    open fun setUiState(state: BarcodeUiState, cameraContainer: BarcodeDataContainer? = null): Boolean {
        val shouldRetry: Boolean
        if (hasSentBarcode() && blankBarcodeState.value != state) {
            blankBarcodeState.value = state
            shouldRetry = true
        } else if (hasSentBarcode().not() && currentState.value != state) {
            shouldRetry = true

        } else {
            shouldRetry = false
        }

        return shouldRetry
    }

    /**
     * Flipping recomputes progress at once, so turning auto retry on shows 0. When the append
     * button is disabled, the flag stays as it is and the dialog is shown for 10 seconds instead.
     */
    fun toggleAutoRetry() {
        if (appSettingsManager.isAppendButtonDisabled().not()) {
            autoRetry = !autoRetry
            updateProgress()
        } else {
            showError(appendBarcodesErrorDialog, 10000L)
        }
    }

    fun setFirstLaunch(firstLaunch: Boolean) {
        this.firstLaunch = firstLaunch
    }

    fun isFirstLaunch(): Boolean {
        return firstLaunch
    }

    /**
     * Computed while the object is built, after the fields declared above it. When the
     * introduction is due, today's date is recorded at once, so later checks count this showing.
     */
    private var firstLaunch = shouldShowFeatureIntroduction().also { show ->
        if (show) {
            saveIntroductionDate(LocalDate.now())
        }
    }

    /**
     * LiveData.setValue must run on the main thread, so this view model has to be built there.
     */
    init {
        // Re-emit the initial state
        currentState.value = currentState.value
    }

    /**
     * Dates are day counts joined by commas. An empty preference yields no dates rather than one
     * empty entry.
     */
    private fun readIntroductionDates(): List<String> {
        val rawString = sharedPreferencesManager.getString("featureIntroductionDisplayDates", "")
        return if (rawString.isEmpty()) emptyList() else rawString.split(",")
    }

    /**
     * Keeps only the three latest day counts: with 10,20,30 stored, adding 40 saves 20,30,40.
     */
    private fun saveIntroductionDate(date: LocalDate) {
        val days = DateTimeUtils.daysSinceBase(date)
        val existingList = readIntroductionDates().toMutableList()
        existingList.add(days.toString())

        if (existingList.size > 3) {
            existingList.removeAt(0)
        }

        val serialized = existingList.joinToString(",")
        sharedPreferencesManager.putString("featureIntroductionDisplayDates", serialized)
    }

    /**
     * Only the two named screen types qualify, each tied to its feature, and only while that
     * feature's trial is active. Fewer than three recorded showings always qualify; after that,
     * the last showing must be more than seven days old. Example: if it was last shown on day D,
     * it shows again from D+8, because D+7 is not before D+7.
     */
    private fun shouldShowFeatureIntroduction(): Boolean {
        val feature = when (this) {
            is BarcodeNameListViewModel -> Feature.Beta
            is NorteTiaViewModel -> Feature.Promo
            else -> return false
        }
        val isSubscribed = featureUnlockManager.isTrialActive(feature)
        if (isSubscribed.not()) {
            return false
        }

        val dates = readIntroductionDates()
        if (dates.size < 3) return true

        val lastDate = DateTimeUtils.dateFromDays(dates.last().toLong())
        val isPassedOneWeek = lastDate.plusDays(7).isBefore(LocalDate.now())

        return isPassedOneWeek
    }

    /**
     * Returns false when the device is not connected, when there is no host, or when the host
     * raises ReadOnlyException. Otherwise it returns the press result for click true, or the
     * release result for click false.
     */
    fun readUnitSetting(click: Boolean): Boolean {
        return if (mainDevice.isConnected()) {
            try {
                mainHost?.let { host ->
                    if (click) host.pressTrigger() else host.releaseTrigger()
                } ?: false
            } catch (e: ReadOnlyException) {
                Timber.e(e.localizedMessage)
                false
            }
        } else {
            false
        }
    }

    override val settingsProvider: ResourceKey get() {
        return CameraStatusPhotosRemainingContainer.KEY
    }

    /**
     * barcodeType is fixed, so this always returns CLASSIC.
     */
    override fun getCameraInfoProvider(): MeterStyle {
        return barcodeType
    }

    /**
     * Builds the trigger driver on the current device with tableManager and vibrationManager.
     */
    override fun createMainHost(): PhotoTriggerDriver {
        return PhotoTriggerDriver(mainDevice, tableManager, vibrationManager)
    }

    /**
     * The base class handles each container first; the rest applies only to the supported device.
     */
    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {

        super.onContainerAdded(unleashed, cameraContainer)

        if (isDeviceSupported(unleashed).not()) return

        when (cameraContainer) {
            is CameraSettingContainer -> {
                // The compatibility setting must carry a current value and at least one table
                // entry, or the !! and first() throw. Its first value names the delimiter.
                if (cameraContainer.type == CameraSettingKey.BarcodeCompatibility) {

                    val barcodeCompValueUiInfo =
                        cameraContainer.currentValue2!!

                    val selectFormatValue: String =
                        tableManager.getValuesForType(cameraContainer.type, barcodeCompValueUiInfo.valueCode)
                            .first()

                    // A new separator changes how later replies are split and matched; lists
                    // already shown keep the separator posted with them.
                    separator = DelimiterProvider.getDelimiterByName(selectFormatValue)
                }
            }

            is BarcodeDataContainer -> {
                // Runs in a coroutine because processBarcodeContainer may wait up to a second and
                // switch threads.
                viewModelScope.launch {
                    processBarcodeContainer(cameraContainer)
                }
            }

            is BarcodeStateContainer -> {
                onBarcodeContainerChanged(cameraContainer)
            }

        }
    }

    /**
     * Containers carrying injected errors go the way of reported ones. The camera-info base does
     * not hand containers back to the injector, so this does not loop.
     */
    override fun applyContainerErrors(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        onContainerAdded(unleashed, cameraContainer)
    }

    /**
     * The base class updates first, and events from other devices are then ignored.
     */
    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {

        super.onStateChanged(unleashed, connectionState)

        if (isDeviceSupported(unleashed).not()) return

        // A change from the state held by getConnectionState drops any earlier timeout.
        if (connectionState != getConnectionState().value) {
            barcodeTimedOut = false
        }

        // An active device that is disconnecting or disconnected gets connectTo(false).
        if ((unleashed.isActive()) &&
            (connectionState == ConnectionState.DISCONNECTED
                    || connectionState == ConnectionState.DISCONNECTING)) {
            unleashed.connectTo(false)
        }

        when (connectionState) {
            ConnectionState.CONNECTED -> {
                updateInfoText(null)
            }

            else -> {
                // Any state other than CONNECTED ends the session: subclasses reset, both timers
                // stop, and the pending and timeout flags clear.
                resetSession()
                sendTimeoutTimer?.cancel()
                timeoutJob?.cancel()
                confirmationPending = false
                barcodeTimedOut = false
            }
        }
    }

    override fun unregisterListener() {
        super.unregisterListener()
        // Makes the next data container a display-only initial read. Only handleInitialBarcode
        // clears this again.
        awaitingInitialBarcode = true
    }

    override fun resumeListening() {
        super.resumeListening()
        // Only the entagged flavor reads these two settings; in other flavors both values stay
        // false.
        if (BuildConfig.FLAVOR.equals("entagged", ignoreCase = true)) {
            featureEnabled.value = appSettingsManager.isHideShutterButtonDisabled()
            flashAvailable.value = appSettingsManager.isAppendButtonDisabled()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches this view model from the device's callbacks when it is cleared.
        mainDevice.removeCallback(this)
    }

    fun getProgressPercent(): LiveData<Int> = progressPercent

    protected fun setSentBarcode(barcode: String?) {
        this.sentBarcode = barcode
    }

    fun setConfirmationPending(pending: Boolean) {
        confirmationPending = pending
    }

    fun isConfirmationPending(): Boolean = confirmationPending

    /** The same flag for the screens that assign it. */
    @get:JvmName("confirmationPendingValue") @set:JvmName("confirmationPendingAssign")
    var isConfirmationPending: Boolean
        get() = confirmationPending
        set(pending) {
            confirmationPending = pending
        }

    protected fun getMutableFeatureList(): MutableLiveData<Pair<List<String>, String>> {
        return featureList
    }

    protected fun getAppSettingsManager(): AppSettingsManager {
        return appSettingsManager
    }

    protected fun getProtectedIntentEvent(): SingleEventLiveData<Intent> {
        return protectedIntentEvent
    }

    fun getMessageEvent(): SingleEventLiveData<Int> {
        return messageEvent
    }

    internal fun getResourcesManager(): ResourceProvider {
        return resourcesManager
    }

    // The state the screens show; uiState is its read-only face.
    protected val mutableCurrentState: MutableLiveData<BarcodeUiState> get() = currentState
    protected val mutableUiState: MutableLiveData<BarcodeUiState> get() = currentState
    protected val uiLiveState: MutableLiveData<BarcodeUiState> get() = currentState

    /**
     * Nothing is reset here; it returns the shown state object.
     */
    protected fun resetUiLiveState(): MutableLiveData<BarcodeUiState> = currentState

    /** True within the confirmation window a screen opens after SENDING, ERROR or a result. */
    protected fun isCurrentlySending(): Boolean = confirmationPending

    /** While a blank barcode is in flight its states go to blankBarcodeState, not the shown state. */
    protected fun isUiStateFrozen(): Boolean = hasSentBarcode()

    protected fun getConnectedUnleashed(): Unleashed = mainDevice

    /**
     * Reaches the mapper held by the camera-info base, because the constructor parameter of that
     * name is passed on rather than kept.
     */
    protected fun errorCodeMapper(): ErrorMapper = errorCodeMapper

    protected fun showError(item: MessageListItem?, timeout: Long?) {
        showSingleError(item, timeout)
    }

    protected fun showMessage(item: MessageListItem) {
        showSingleError(item)
    }

    /**
     * Clears the single error and resets the view state, both held by the base class.
     */
    protected fun clearError() {
        singleErrorMutable.value = null
        resetViewState()
    }

    /** Refreshes the info line for the given reply; screens add their own messages on top. */
    open fun handleVisibilityChange(barcodeDataContainer: BarcodeDataContainer? = null) {
        updateInfoText(barcodeDataContainer)
    }

    /** Screens with a product page open it through intentEvent. */
    open fun onOpenProductPage() {
    }

    // Under the names the barcode screens read.
    val state: LiveData<BarcodeUiState> get() = uiState
    /**
     * hasBarcodes reads flashAvailable and barcodeCount reads progressPercent. The three text
     * names carry the dismiss, intent and sound events.
     */
    val hasBarcodes: LiveData<Boolean> get() = flashAvailable
    /**
     * Renamed on the JVM so its getter does not clash with getStatusIconResId().
     */
    @get:JvmName("statusIconColor") val statusIconResId: Int get() = getStatusIconResId()
    val barcodeCount: LiveData<Int> get() = progressPercent
    val statePrimaryText: SingleEventLiveData<Boolean> get() = dismissEvent
    val stateSecondaryText: SingleEventLiveData<Intent> get() = intentEvent
    val stateTertiaryText: SingleEventLiveData<Int> get() = messageEvent
}

/**
 * Lets the when branches in updateInfoText read the device state as a property.
 */
private val Unleashed.state: ConnectionState get() = getState()

/**
 * Alias read by updateProgress and onContainerAdded.
 */
private val CameraSettingContainer.currentValue2 get() = currentValue
