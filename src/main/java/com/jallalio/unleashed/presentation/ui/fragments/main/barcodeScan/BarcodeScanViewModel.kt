/*
 * Drives a camera barcode and text scanning screen. Analyzer results are mapped into preview
 * coordinates, merged with earlier detections and ranked by distance from the view centre, and the
 * nearest one is counted down and then sent as a barcode. Detections keep their UUID key across
 * frames when a barcode value repeats or a text line is similar enough, so the countdown and a
 * majority vote over recent readings survive flickering recognition. After a send, scanning is
 * blocked for five seconds while the UI state moves through SENDING, buffered states and timed
 * returns to IDLE or SCANNING. handleCameraPermissionChange picks the shown state from the
 * permission, Bluetooth, unit-support and camera-running flags that the requirements flow and the
 * screen's setters update.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.barcodeScan

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.barcode.ui.BaseBarcodeViewModel
import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState
import app.bluetooth.BluetoothConnector
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import com.jallalio.unleashed.R
import app.camera3.BarcodeDataContainer
import app.camera3.BarcodeStateContainer
import app.device.decode.ConstantTableMapper
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.devices.ResourceProvider as ResourcesManager
import app.devices.SingleEventLiveData
import app.devices.ThemeValues
import app.devices.UnleashedManager
import feature.unlock.FeatureUnlockManager
import firmware.update.FirmwareUpdateManager
import app.layout.DimensionConverter
import app.gallery.AppSettingsManager
import app.gallery.AppStateManager
import app.gallery.BarcodeLogManager
import app.gallery.BleRequestManager
import app.gallery.ErrorInjectionManager
import app.gallery.MessageListManager
import app.gallery.RequirementsManager
import app.gallery.SharedPreferencesManager
import app.gallery.VibrationHelper
import app.camera.model.MLDetection
import app.camera.model.MessageListItem
import app.settings2.ErrorCodeKey
import app.settings2.MessageSeverity
import app.settings2.ResourceKey.DataKey
import table.EncodingTableManager
import timer.CountdownTimer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.sqrt

class BarcodeScanViewModel(
    resourcesManager: ResourcesManager,
    mainRepository: UnleashedManager,
    firmwareUpdateManager: FirmwareUpdateManager,
    cameraSettingMapper: ParameterMapper,
    messageListManager: MessageListManager,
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
    private val requirementsManager : RequirementsManager,
    private val colors : ThemeValues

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
    appStateManager = appStateManager
) {

    // Holds the five-second unblock timer started by selectRecognizedValue, so resetSession can
    // cancel it.
    private var countdownTimer: CountdownTimer? = null

    // A state that arrived while a send was still in progress; the SENDING timeout replays it, and
    // it is cleared whenever a state is applied or the session resets.
    private var bufferedState:  BarcodeUiState? = null

    // The running collection of scanning requirements; observeRequirements cancels it before
    // starting another, so only the latest collection is kept.
    private var requirementsJob : Job? = null


    // Null until the requirements flow first reports; handleCameraPermissionChange treats only
    // false as blocking, so null passes through.
    private var bleAlreadyEnabled : Boolean? = null

    // Size of the preview view; while null, coordinate mapping passes points through unchanged and
    // updateDetections selects nothing.
    private var cameraViewSize : Size? = null

    // Distance from the average of the corner points to center, used to rank detections. With
    // fewer than three corners it returns -1, which sorts ahead of every real distance. Example:
    // corners (0,0),(10,0),(10,10),(0,10) give centroid (5,5), so a centre of (8,9) yields
    // sqrt(9+16)=5.
    private fun computeCentroidDistance(
        rect: List<PointF>,
        center: PointF
    ): Float {
        if (rect.size < 3) return -1f

        var sumX = 0f
        var sumY = 0f
        rect.forEach {
            sumX += it.x
            sumY += it.y
        }
        val centroidX = sumX / rect.size
        val centroidY = sumY / rect.size

        val dx = center.x - centroidX
        val dy = center.y - centroidY

        return sqrt(dx * dx + dy * dy)
    }

    // Case-insensitive edit distance in the default locale, counting single-character insertions,
    // deletions and substitutions. Example: "Hello" and "hallo" differ by one substitution, giving
    // 1.
    private fun levenshtein(lhs : String, rhs : String) : Int {

        val l = lhs.lowercase(Locale.getDefault())
        val r = rhs.lowercase(Locale.getDefault())

        // Single row of the edit distance table, updated in place
        val costs = IntArray(r.length+1)

        for (i in 0.. l.length) {
            var lastValue = i
            for (j in 0..r.length) {
                if (i == 0) {
                    costs[j] = j
                }
                else if (j > 0){
                    // Here costs[j-1] still holds the previous row's diagonal value, costs[j] the
                    // value above and lastValue the one to the left; a matching character keeps
                    // the diagonal cost unchanged.
                    var newValue = costs[j-1]
                    if (l[i-1] != r[j-1]){
                        newValue = minOf(newValue, lastValue, costs[j]) + 1
                    }
                    costs[j-1] = lastValue
                    lastValue = newValue
                }
            }
            // Only rows after the first need the last cell stored, because the i == 0 pass fills
            // every cell directly.
            if (i > 0)
                costs[r.length] = lastValue
        }

        return costs[r.length]
    }

    // Scores two strings from 0 to 1 as the share of the longer string that needs no edit; two
    // empty strings score 1. Example: "hello" vs "hallo" gives (5-1)/5 = 0.8, above the 0.7
    // text-match threshold, while "cat" vs "cut" gives 2/3 and starts a new detection.
    private fun similarity(lhs : String, rhs : String) : Float {

        val (lng, shrt) = if (lhs.length > rhs.length) Pair(lhs, rhs) else Pair(rhs, lhs)

        if (lng.length == 0) return 1.0f

        return (lng.length - levenshtein(lng, shrt)) / lng.length.toFloat()
    }


    // Maps text corner points into overlay coordinates. Without a preview size the points are only
    // converted to floats, and without imageTransform the result is an empty list. Otherwise the
    // object that a0.a builds from both transforms is applied to a flat x,y array, and that same
    // array is read back in pairs.
    private fun transformAnalyzeToOverlayRect(
        rect: List<Point>,
        imageTransform : a0.c?,
        imageTransformToOverlay : a0.c
    ): List<PointF> {
        val cameraViewSize = this.cameraViewSize ?: run {
            yk.a.c("transformAnalyzeToOverlayRect: cameraViewSize is null")
            return rect.map { PointF(it.x.toFloat(), it.y.toFloat()) }
        }

        val flatList = if (imageTransform != null) {
            a0.a(imageTransformToOverlay, imageTransform).run {
                val pairs = rect.map { listOf(it.x.toFloat(), it.y.toFloat()) }
                val asTable = pairs.flatten().toFloatArray()
                this.a(asTable)
                asTable
            }
        }
        else
            floatArrayOf()

        return flatList.toList()
            .chunked(2) { (x, y) -> PointF(x, y) }

    }

    // Maps barcode corners from the analyzed image into preview coordinates, scaling so the image
    // covers the view and centring it. Example: a 480x640 image in a 1080x1920 view scales by
    // max(2.25, 3.0)=3.0 to 1440x1920, so dx=-180, dy=0, and the image centre (240,320) lands at
    // the view centre (540,960).
    private fun transformAnalyzeToPreview(rect: List<Point>, analyzeImageSize: Size ): List<PointF> {

        val cameraViewSize = this.cameraViewSize ?: run {
            yk.a.c("transformAnalyzeToOverlayRect: cameraViewSize is null")
            return rect.map { PointF(it.x.toFloat(), it.y.toFloat()) }
        }

        val matrix = Matrix()

        //Scale so the analyzed image fills the camera view, keeping its aspect ratio
        val scaleFactor = max(cameraViewSize.width / analyzeImageSize.width.toFloat(), cameraViewSize.height / analyzeImageSize.height.toFloat())

        matrix.preScale(scaleFactor, scaleFactor)

        // On the cropped axis the offset is negative, splitting the overflow evenly. Pre-scale
        // followed by post-translate means each point is scaled first and then offset.
        val dx = (cameraViewSize.width - analyzeImageSize.width * scaleFactor) / 2f
        val dy = (cameraViewSize.height - analyzeImageSize.height * scaleFactor) / 2f
        matrix.postTranslate(dx, dy)

        // Matrix.mapPoints works on an interleaved x,y array, so corners are flattened here and
        // regrouped into pairs below.
        val pairs = rect.map { listOf(it.x.toFloat(), it.y.toFloat()) }
        val asTable = pairs.flatten().toFloatArray()
        matrix.mapPoints(asTable)

        return  asTable.toList()
            .chunked(2) { (x, y) -> PointF(x, y) }

    }

    // Turns a scanned value into the code to send; plain values are only trimmed and lose one
    // leading slash.
    private fun extractCode(code : String) : String {

        //Strip surrounding whitespace
        var result = code.trim()

        //Strip leading slash
        result = if(result.firstOrNull() == '/') result.drop(1) else result

        // For values containing http, the text after the last slash, then after the last equals
        // sign, is kept. Example: a value ending in "/item?id=42" yields "42"; a value without "="
        // keeps its whole last segment, and one ending in a slash leaves an empty string.
        if (result.contains("http"))
        {
            val substrings = result.split("/").toTypedArray()
            val parts = substrings[substrings.size - 1].split("=").toTypedArray()
            result = parts[parts.size - 1].trim { it <= ' ' }

            yk.a.a("Stripped code: %s", result)
        }

        return result
    }

    // Last successfully sent barcode as shown text; it starts as the no-barcode resource string
    // and changes only in sendBarcode.
    private val barcodeText = MutableLiveData(
        resourcesManager.getString(R.string.no_barcode)
    )

    // Mirrors the latest container from onBarcodeContainerChanged; getBarcodeStateLiveData and
    // getBarcodeState both expose it.
    private val barcodeStateLiveData = MutableLiveData<BarcodeStateContainer>()
    // Ranked, recoloured detections for the overlay, set to an empty list when nothing can be
    // selected.
    private val detectionsLive = MutableLiveData<List<MLDetection>>()
    private val cameraPermissionEvent = SingleEventLiveData<Boolean>()
    // Progress of the selection countdown as the detection key and a step from 0 to 100; null
    // clears the highlight.
    private val highlightEvent = SingleEventLiveData<Pair<UUID, Int>?>()

    // Built once on first use; its action asks for the scanning requirements again with enabling
    // requested, which can move the screen out of PERMISSION_DENIED.
    private val tapToGrantMessage : MessageListItem by lazy {
        val errorCode = resolveErrorMessage(ErrorCodeKey.ErrorConstant.CameraAccessNotGrantedTapToGrant)
        MessageListItem(
            originUuid = "tapToGrantCameraAccessMessage",
            kind = MessageSeverity.Info,
            messageText = errorCode,
            action = {
                observeRequirements(true)
            }
        )
    }


    // Applies a UI state only when the base implementation accepts it. handleVisibilityChange runs
    // in every case, and each path returns false.
    override fun setUiState(
        state: BarcodeUiState,
        barcodeDataContainer: BarcodeDataContainer?
    ): Boolean {
        if (super.setUiState(state, barcodeDataContainer)) {

            yk.a.n("setUiState $state")

            // While a send is still in progress, the new state is parked instead of shown, and the
            // SENDING timeout replays it.
            if (this.uiLiveState.value == BarcodeUiState.SENDING && isCurrentlySending()) {
                bufferedState = state
                yk.a.n("Buffered next state $state")
                return false
            }

            // A frozen UI keeps its shown state, but the steps below still run, so timers are
            // restarted all the same.
            if (!isUiStateFrozen()) {
                uiLiveState.value = state
            }

            // Each accepted state cancels the previous timeout, so only the latest state's timer
            // can reset the UI.
            bufferedState = null
            timeoutJob?.cancel()
            isConfirmationPending = false

            when (state) {

                BarcodeUiState.SENT_EQUAL_CURRENT,
                BarcodeUiState.ERROR -> {
                    // SENT_EQUAL_CURRENT and ERROR stay visible for three one-second delays. The
                    // state is then reset to IDLE and, depending on unit support, moved to
                    // SCANNING or re-evaluated from the flags. Cancelling the job during a delay
                    // skips the reset.
                    timeoutJob = viewModelScope.launch {
                        isConfirmationPending = true
                        repeat(3) {
                            delay(1_000L)
                        }
                        isConfirmationPending = false
                        resetUiLiveState().value = BarcodeUiState.IDLE
                        if (unitState.barcodeFeatureSupported)
                            setUiState(BarcodeUiState.SCANNING)
                        else
                            handleCameraPermissionChange()
                    }
                }

                BarcodeUiState.SENDING -> {
                    // SENDING is held for one second, after which any state that arrived in the
                    // meantime goes through setUiState again.
                    timeoutJob = viewModelScope.launch {
                        isConfirmationPending = true
                        delay(1_000L)
                        isConfirmationPending = false
                        bufferedState?.also { setUiState(it) }
                    }
                }

                else -> Unit
            }
        }
        handleVisibilityChange(barcodeDataContainer)
        return false
    }



    // Null until the requirements flow reports; only false forces PERMISSION_DENIED.
    private var cameraPermissionGranted: Boolean? = null

    // Set by the screen through setCameraRunning. While it is false, both detection callbacks
    // return early and the state logic cannot pick SCANNING.
    private var cameraRunning: Boolean = false

    // Each emission updates the Bluetooth flag before the permission flag. Setting the permission
    // re-runs handleCameraPermissionChange, which must see the fresh Bluetooth value. The raw
    // permission is then forwarded to the screen as a one-shot event.
    private fun observeRequirements(requestEnables : Boolean) {
        requirementsJob?.cancel()
        requirementsJob = viewModelScope.launch {

            requirementsManager.askRequirementsForBarcodeScanning(requestEnables).collect { (permissions, bleEnableState) ->
                setBleAlreadyEnabled(bleEnableState == BleRequestManager.BleEnableState.ALREADY_ENABLED)
                setCameraPermissionGrantedValue(permissions)

                cameraPermissionEvent.value = permissions
            }
        }
    }

    // Barcode values are passed on unchanged.
    override suspend fun convertBarcodeList(barcodeList: List<String>): List<String> {
        return barcodeList
    }

    // Picks the UI state from the flags in priority order: denied permission, then Bluetooth not
    // already enabled, then missing or unusable barcode support, then a running camera. Null
    // permission or Bluetooth flags fall through to later checks. Example: permission granted and
    // Bluetooth false gives BARCODE_NOT_AVAILABLE even with the camera running.
    fun handleCameraPermissionChange() {
        when {
            cameraPermissionGranted == false -> {
                yk.a.c("cameraPermissionGranted = $cameraPermissionGranted")
                setUiState(BarcodeUiState.PERMISSION_DENIED)
            }

            bleAlreadyEnabled == false -> {
                setUiState(BarcodeUiState.BARCODE_NOT_AVAILABLE)
            }

            // The container must exist, and its permissions must not report available or writeable
            // as false; null permissions pass.
            !unitState.barcodeFeatureSupported || barcodeContainer == null ||
                    barcodeContainer?.permissions?.available == false ||
                    barcodeContainer?.permissions?.writeable == false ->
            {
                setUiState(BarcodeUiState.BARCODE_NOT_AVAILABLE)
            }

            cameraRunning -> {
                setUiState(BarcodeUiState.SCANNING)
            }

            else -> {
                // With nothing decided, visibility handling runs without a data container; a state
                // other than ERROR is first passed to yk.a.c.
                if (uiLiveState.value !== BarcodeUiState.ERROR)
                    yk.a.c("Stuck in weird uiState: ${uiLiveState.value.toString()}")
                handleVisibilityChange()
            }
        }
    }

    companion object {
        /**
         * Upper bound on the detections kept after ranking by distance from the view centre.
         */
        private const val MAX_DETECTIONS = 5
    }

    // Key of the detection whose countdown is running, paired with its job; a different nearest
    // key cancels the job and starts a new one.
    private var pendingRecognition : Pair<UUID, Job>? = null

    // While true, each detection callback clears its own type's detections, and
    // selectRecognizedValue ignores calls.
    private var scanningBlocked: Boolean = false

    // Current ranked detections of both types, read by the callbacks to carry keys and previous
    // values across frames.
    private var detections : List<MLDetection> = emptyList()


    // Replaces the detections of typeToPreserve with newDetections while keeping those of the
    // other type. It then ranks all of them by centroid distance to the view centre and keeps the
    // nearest MAX_DETECTIONS.
    private fun updateDetections(
        newDetections: List<MLDetection>,
        typeToPreserve: MLDetection.DetectionType
    ) {
        val previousSameType = detections.filter { it.type != typeToPreserve }
        // Without a preview size the centre falls back to (0,0), though nothing is selected in
        // that case.
        val center = cameraViewSize?.run { PointF(width / 2f, height / 2f) } ?: PointF()
        val mergedDetections = (previousSameType + newDetections).sortedBy { computeCentroidDistance(it.corners, center) }.take(MAX_DETECTIONS)

        detections  = mergedDetections

        // The nearest detection is the selected one and gets the highlight colour; the rest get
        // the detection colour.
        if (detections.isNotEmpty() && cameraViewSize != null) {
            val selected = detections.first()

            detections = detections.map {
                if (it.key == selected.key)
                    it.copy(color = colors.highlightColor)
                else
                    it.copy(color = colors.detectionColor())
            }

            // A new selection restarts the countdown. An unchanged selection keeps its running
            // countdown and only republishes the list.
            if (selected.key != pendingRecognition?.first) {

                pendingRecognition?.second?.cancel()

                pendingRecognition = Pair(selected.key, viewModelScope.launch {

                    // A lone detection is confirmed faster: 101 steps of intervalTime/100 ms take
                    // about 505 ms for one detection and 1010 ms for several, plus dispatch time.
                    val intervalTime = (if (detections.size == 1) 500L else 1000L)

                    //Progress from 0 to 100 over about intervalTime milliseconds, shown by the ui.
                    repeat(101) { i ->
                        highlightEvent.value = Pair(selected.key, i)
                        delay(intervalTime / 100)
                    }
                    highlightEvent.value = null

                    (detections.firstOrNull { it.key == selected.key })?.let {
                        val sortedBySampleSize = (listOf(it.value) + it.prevValues).groupBy{value -> value}
                        selectRecognizedValue(sortedBySampleSize.maxBy { pair -> pair.value.size}.key)
                    }

                })
            }
            else {
                detectionsLive.value = detections
            }
        }
        else {
            // With no detections or no preview size, the overlay, highlight and countdown are all
            // cleared.
            detectionsLive.value = emptyList()
            highlightEvent.value = null
            pendingRecognition?.second?.cancel()
            pendingRecognition = null
        }
    }

    // Barcode callback. The order of the guards matters: a disconnected unit or a stopped camera
    // leaves existing detections untouched, while blocked scanning clears the barcode ones so the
    // overlay empties after a send.
    fun onBarcodeDetections(
        detections : List<ig.a>,
        analyzedImageSize: Size
    ) {
        if ( !isUnitConnected() ) {
            yk.a.c("onBarcodeDetections unleashed not connected ${isUnitConnected()}")
            return
        }
        if (scanningBlocked)
        {
            updateDetections(emptyList(), MLDetection.DetectionType.BARCODE)
            return
        }

        if (cameraRunning.not()) {
            yk.a.c("onBarcodeDetections cameraRunning.not()")
            return
        }

        // Only entries whose a() returns corners are kept. A value equal to an existing barcode
        // detection reuses its key, so the countdown continues across frames; its history holds
        // just that one previous value. A null value becomes an empty string.
        val mlKitBarcodes =  buildList {
            for (barcode in detections) {
                val raw = barcode.b()
                val corners = barcode.a()
                if (corners != null) {
                    val match = this@BarcodeScanViewModel.detections
                        .firstOrNull { it.type == MLDetection.DetectionType.BARCODE && raw == it.value }
                    add(
                        MLDetection(
                            key = match?.key ?: UUID.randomUUID(),
                            corners = transformAnalyzeToPreview(
                                rect = corners.toList(),
                                analyzeImageSize = analyzedImageSize,
                            ),
                            value = raw ?: "",
                            type = MLDetection.DetectionType.BARCODE,
                            color = colors.detectionColor(),
                            prevValues = match?.let { listOf(it.value) } ?: emptyList()
                        )
                    )
                }
            }
        }

        updateDetections(mlKitBarcodes, MLDetection.DetectionType.BARCODE)
    }

    // Blocks scanning for five seconds, with the timer's onFinish lifting the block, then sends
    // the extracted code. Calls made while blocked are ignored, so at most one value is sent per
    // block.
    fun selectRecognizedValue(scannedBarcode: String) {
        if (scanningBlocked )
            return

        setScanningBlocked(true)

        countdownTimer = CountdownTimer(
            durationMillis = 5_000L,
            intervalMillis = 1_000L,
            callback = object : CountdownTimer.CountdownCallback {
                override fun onTick() = Unit
                override fun onFinish() = setScanningBlocked(false)
            }
        ).also {
            it.start()
        }
        sendBarcode(extractCode(scannedBarcode))
    }

    fun getHighlightEvent(): SingleEventLiveData<Pair<UUID, Int>?> = highlightEvent

    fun getBarcodeStateLiveData(): LiveData<BarcodeStateContainer> = barcodeStateLiveData

    fun getCameraPermissionEvent(): SingleEventLiveData<Boolean> = cameraPermissionEvent

    fun isCameraRunning(): Boolean = cameraRunning

    override fun getDefaultTriggerAreaConfig(): TriggerAreaConfig.SquarePresetConfig {
        return TriggerAreaConfig.SquarePresetConfig.SquareA
    }

    fun getDetectionsLive(): LiveData<List<MLDetection>> = detectionsLive

    /** The unit offers barcodes once it reports its barcode status container. */
    private val unitState: UnitState
        get() = UnitState(mainDevice.getContainer(DataKey.Status) is BarcodeStateContainer)

    // Created fresh on every read of unitState, so the support flag follows the status container
    // reported at that moment.
    private class UnitState(val barcodeFeatureSupported: Boolean)

    // Returns the same live data as getBarcodeStateLiveData.
    fun getBarcodeState(): LiveData<BarcodeStateContainer> = barcodeStateLiveData

    /** A virtual unit counts as a simulated connection. */
    fun isSimulatedConnection(): Boolean = isVirtualDevice()

    fun setPreviewSize(size: Size) = setCameraViewSize(size)

    /** The analyzer's barcode callback. */
    fun processDetections(detections: List<ig.a>, analyzedImageSize: Size) =
        onBarcodeDetections(detections, analyzedImageSize)

    /** The analyzer's text callback, with the preview's transform. */
    fun updateFrame(text: ng.a?, imageTransform: a0.c?, proxyOutputTransform: a0.c) =
        onTextDetections(text, imageTransform, proxyOutputTransform)

    fun getBarcodeTextLive(): LiveData<String> = barcodeText

    // Null until the requirements flow has reported.
    fun getBleAlreadyEnabled(): Boolean? = bleAlreadyEnabled

    // Text callback with the same guard order as onBarcodeDetections; each line that has corners
    // is mapped into overlay coordinates.
    fun onTextDetections(text : ng.a?, imageTransform : a0.c?, proxyOutputTransform: a0.c)
    {
        if (isUnitConnected().not()) {
            yk.a.c("onBarcodeDetections unleashed not connected ${isUnitConnected()}")
            return
        }
        if (scanningBlocked) {
            updateDetections(emptyList(), MLDetection.DetectionType.TEXT)
            return
        }
        if (cameraRunning.not()) {
            yk.a.c("onBarcodeDetections cameraRunning.not()")
            return
        }

        val mlKitResults = buildList {
            for (block in (text?.a() ?: emptyList())) {
                for (line in block.d())
                {
                    val points = line.a()
                    if (points != null) {
                        val corners = transformAnalyzeToOverlayRect(
                            rect = points.toList(),
                            imageTransform =  imageTransform,
                            imageTransformToOverlay = proxyOutputTransform
                        )
                        // Takes over the key of the first existing text detection, in ranked
                        // order, whose similarity exceeds 0.7. A line whose reading flickers by a
                        // character therefore keeps its countdown.
                        val match = detections.firstOrNull { it.type == MLDetection.DetectionType.TEXT && similarity(line.d(), it.value) > 0.7f }
                        // The match's value is prepended to its history and capped at six, so the
                        // vote in updateDetections weighs up to seven readings.
                        add(
                            MLDetection(
                                key = match?.key ?: UUID.randomUUID(),
                                corners = corners,
                                value = line.d(),
                                type = MLDetection.DetectionType.TEXT,
                                color = colors.detectionColor(),
                                prevValues = (match?.let { listOf(it.value) + it.prevValues }?.take(6)) ?: emptyList()
                            )
                        )
                    }
                }
            }
        }

        updateDetections(mlKitResults, MLDetection.DetectionType.TEXT)
    }


    fun setBleAlreadyEnabled(value: Boolean?) {
        this.bleAlreadyEnabled = value
    }

    fun setCameraViewSize(rect: Size?)
    {
        this.cameraViewSize = rect
    }

    // Every camera start or stop re-evaluates the UI state.
    fun setCameraRunning(cameraRunning: Boolean) {
        this.cameraRunning = cameraRunning
        this.handleCameraPermissionChange()
    }

    // Only the flag changes; existing detections are cleared by the next detection callback.
    fun setScanningBlocked(scanningBlocked: Boolean) {
        this.scanningBlocked = scanningBlocked
        yk.a.n("scanningBlocked $scanningBlocked")
    }


    // Re-evaluates the UI state at once with the new value.
    fun setCameraPermissionGrantedValue(granted: Boolean?) {
        yk.a.n("set cameraPermissionGranted to $granted")
        cameraPermissionGranted = granted
        handleCameraPermissionChange()
    }

    // On resuming, the requirements are requested again with enabling requested, which restarts
    // their collection.
    override fun resumeListening() {
        super.resumeListening()
        observeRequirements(true)
    }

    // Stops any running countdown, so it cannot send after the view model is cleared.
    override fun onCleared() {
        super.onCleared()
        highlightEvent.value = null
        pendingRecognition?.second?.cancel()
        pendingRecognition = null
    }

    // The base class handles the container first, and the screen receives it afterwards.
    override fun onBarcodeContainerChanged(barcodeStateContainer: BarcodeStateContainer) {
        super.onBarcodeContainerChanged(barcodeStateContainer)
        barcodeStateLiveData.value = barcodeStateContainer
    }

    // Unblocks scanning at once instead of waiting for the timer and forgets the sent barcode and
    // any buffered state. It then picks the state again from the flags.
    override fun resetSession() {
        countdownTimer?.cancel()
        setScanningBlocked(false)
        sentBarcode = null
        bufferedState = null
        handleCameraPermissionChange()
    }

    // In PERMISSION_DENIED, the tap-to-grant message replaces the base visibility handling.
    override fun handleVisibilityChange(barcodeDataContainer: BarcodeDataContainer?) {
        if (uiLiveState.value == BarcodeUiState.PERMISSION_DENIED) {
            showMessage(tapToGrantMessage)
        } else {
            super.handleVisibilityChange(barcodeDataContainer)
        }
    }

    // The shown barcode text changes only when the base send reports success.
    override fun sendBarcode(newBarcode: String, contest: Int?): Boolean {
        val result = super.sendBarcode(newBarcode, contest)
        if (result)
            barcodeText.value = newBarcode
        return result
    }

    // Read from resources on each access.
    override val screenTitle: String
        get() = resourcesManager.getString(R.string.barcode_scan_title)
}

/** Detections other than the selected one are outlined in the scan frame's colour. */
private fun ThemeValues.detectionColor(): Int = getOverlayColor()
