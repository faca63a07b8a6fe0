/*
 * Runs a back-camera barcode scanner screen with CameraX. It binds a preview and an image-analysis
 * stream, and the analyzer hands detections and frame transforms to the view model. The screen
 * then shows the view model's UI state on the overlay, the barcode text and the preview card.
 * Barcode-state, UI-state and permission-event observers can all start the camera, and starting
 * takes two steps: a post on the preview view, then a listener on the camera provider future on
 * the main executor. Stopping also waits on that future and unbinds every use case, and the
 * accessor overrides give the base fragment this layout's views or null.
 */
package barcodescan

import app.crashlytics.CrashlyticsManager
import app.layout.BarcodeTextAnalyzer
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState
import app.settings2.Permissions
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.fragments.main.barcodeScan.BarcodeScanViewModel
import com.google.common.util.concurrent.ListenableFuture
import app.ui.binding.CameraScannerBinding
import app.camera.settings.animateTextColor
import app.camera.settings.fadeIn
import app.camera.settings.fadeOut
import kotlinx.coroutines.launch
import app.logging.Logger
import app.gallery.AppSettingsManager
import app.gallery.BleRequestManager
import timer.CountdownTimer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject

class BarcodeScanFragment : BaseFragment<BarcodeScanViewModel, CameraScannerBinding>() {

    override val viewModel: BarcodeScanViewModel by viewModels()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CameraScannerBinding {
        return CameraScannerBinding.inflate(inflater, container, false)

    }

    /**
     * Set only by a successful bindToLifecycle and cleared in stopCameraFromCallback; while it is
     * null, zoom, focus and torch calls do nothing to the hardware and stopCamera returns without
     * work.
     */
    private var camera: Camera? = null

    /**
     * Lazy because ScaleGestureDetector needs requireContext(), so it is built on the first touch
     * event, when the fragment is attached.
     */
    private val scaleListener by lazy { ZoomScaleListener() }

    private val scaleGestureDetector by lazy {
        ScaleGestureDetector(requireContext(), scaleListener)
    }
    /**
     * Always the back lens; the same selector is reused on every bind.
     */
    private val cameraSelector by lazy {
        CameraSelector
            .Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()
    }

    @Inject
    lateinit var crashlyticsManager: CrashlyticsManager

    @Inject
    lateinit var appSettingManager: AppSettingsManager

    @Inject
    lateinit var bleRequestManager: BleRequestManager

    /**
     * Assigned in onCreateView; startCamera and stopCamera read it, so calling either before the
     * view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    // Executor for analysis
    private lateinit var cameraExecutor: ExecutorService
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Set when a start is requested and cleared once the provider listener runs or the camera is
     * stopped, so repeated startCamera calls from several observers in between post only one
     * start.
     */
    private var cameraStarting = false
    /**
     * Tracks the requested torch state even while no camera is bound; the icon click flips this
     * value.
     */
    private var torchEnabled = false
    private var countdownTimer: CountdownTimer? = null

    /**
     * Reacts only to ACTION_DOWN, so each touch sequence focuses once, at the first finger's view
     * coordinates, including the first finger of a pinch.
     */
    private fun focusCamera(motionEvent: MotionEvent) {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            Logger.log("focusCamera ${camera != null}")
            camera?.let {
                val factory = binding.cameraPreviewView.meteringPointFactory
                val point =
                    factory.createPoint(motionEvent.x, motionEvent.y)
                val action = FocusMeteringAction.Builder(point).build()
                it.cameraControl.startFocusAndMetering(action)
            }
        }
    }

    /**
     * Inner class so onScale can read the fragment's current camera.
     */
    private inner class ZoomScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Multiplies the current zoom ratio by the gesture's scale factor, e.g. ratio 2.0 and
         * factor 1.1 request 2.2; with no zoom state yet the base is 1. Returning true makes the
         * detector measure the next factor from this event, so steps compound rather than restart.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            camera?.let { camera ->
                val currentZoomRatio: Float =
                    camera.cameraInfo.zoomState.value?.zoomRatio ?: 1f
                val delta = detector.scaleFactor
                val newZoomRatio = currentZoomRatio * delta
                Logger.log("OnScale delta $delta newZoomRatio $newZoomRatio currentZoomRatio $currentZoomRatio ")
                camera.cameraControl.setZoomRatio(newZoomRatio)
            }
            return true
        }
    }

    private fun handleBarcodeState(uiState: BarcodeUiState) {
        when (uiState) {
            // Stops the camera and hides the preview at once (duration 0), clearing the overlay
            // colour.
            BarcodeUiState.PERMISSION_DENIED, BarcodeUiState.BARCODE_NOT_AVAILABLE, BarcodeUiState.OFF -> {
                stopCamera()
                binding.previewCard.visibility = View.GONE
                binding.newBarcode.fadeOut(0)
                binding.overlay.setOverlayColor(null, 0)
            }

            BarcodeUiState.SCANNING -> {
                // While a confirmation is pending the camera is not restarted; the preview stays
                // visible and the barcode text and overlay colour fade out instead.
                if (viewModel.isConfirmationPending()) {
                    binding.previewCard.visibility = View.VISIBLE
                    binding.newBarcode.fadeOut(200)
                    binding.overlay.setOverlayColor(null, 1000)
                } else {
                    startCameraIfApplicable()
                }
            }

            BarcodeUiState.SENDING -> {
                binding.previewCard.visibility = View.VISIBLE
                binding.newBarcode.fadeIn(200)
                binding.newBarcode.animateTextColor(colorPalette.sendingColor, 200)
                binding.overlay.updateProgress(colorPalette.sendingColor, 200)
            }

            BarcodeUiState.ERROR -> {
                binding.previewCard.visibility = View.VISIBLE
                binding.overlay.updateProgress(colorPalette.errorColor, 1000)
            }

            // Only toggles the view model's auto retry; no view changes in this state.
            BarcodeUiState.IDLE -> {
                viewModel.toggleAutoRetry()
            }

            BarcodeUiState.SENT_EQUAL_CURRENT -> {
                binding.previewCard.visibility = View.VISIBLE
                binding.newBarcode.fadeIn(200)
                binding.newBarcode.animateTextColor(colorPalette.sentColor, 200)
                binding.overlay.showIcon(R.drawable.check_circle, 200)
                // A sent barcode turns the torch off, which also resets the torch icon colour.
                setTorchEnabled(false)
                countdownTimer?.cancel()
            }

            else -> {

            }
        }
    }

    /**
     * Starts the camera only if barcode state exists, its permissions are granted and enabled, the
     * unit is connected and no confirmation is pending; otherwise it stops the camera.
     */
    private fun startCameraIfApplicable() {
        val barcodeState = viewModel.getBarcodeState().value
        Logger.log(
            "startCameraIfApplicable barcodeState available %b ",
            barcodeState != null && barcodeState.permissions.isGranted() && barcodeState.permissions.isEnabled()
        )
        if (barcodeState != null && barcodeState.permissions.isGranted() && barcodeState.permissions.isEnabled() && viewModel.isUnitConnected()) {
            if (!viewModel.isConfirmationPending()) {
                startCamera()
            }
        } else {
            stopCamera()
            // The enable request runs only when isSimulatedConnection returns exactly false and
            // this is not the first launch; it is launched in lifecycleScope, so it is cancelled
            // with the fragment.
            if (viewModel.isSimulatedConnection() == false) {
                if (!viewModel.isFirstLaunch()) {
                    lifecycleScope.launch {
                        bleRequestManager.requestEnable()
                    }
                }
            }
        }
    }


    /**
     * Both barcode-state and UI-state changes can reach startCamera; the cameraStarting flag keeps
     * them from posting overlapping starts.
     */
    override fun bindViewModelObservers() {
        super.bindViewModelObservers()
        observe(viewModel.getBarcodeTextLive()) {
            binding.newBarcode.text = it
        }
        observe(viewModel.getBarcodeState()) {
            startCameraIfApplicable()
        }
        observe(viewModel.uiState) {
            handleBarcodeState(it)
        }
        // This event starts or stops the camera directly, without the permission, connection and
        // confirmation checks of startCameraIfApplicable.
        observe(viewModel.getCameraPermissionEvent()) { isCameraAvailable ->
            if (isCameraAvailable) {
                startCamera()
            } else {
                stopCamera()
            }
        }
        observe(viewModel.getDetectionsLive()) {
            binding.overlay.setDetections(it)
        }
        observe(viewModel.getHighlightEvent()) {
            binding.overlay.setCurrentCountdown(it)
        }
    }


    override fun setupListeners() {
        super.setupListeners()
        // Every touch goes to both the zoom detector and focusCamera, and returning true consumes
        // it so the preview view gets no other touch handling.
        binding.cameraPreviewView.setOnTouchListener { view, event ->
            scaleGestureDetector.onTouchEvent(event)
            focusCamera(event)
            true
        }
        // Reports the preview's laid-out size in pixels, e.g. left 0 and right 1080 give a width
        // of 1080.
        binding.cameraPreviewView.addOnLayoutChangeListener { view, left, top, right, bottom, _, _, _, _ ->
            viewModel.setPreviewSize(Size(right - left, bottom - top))
        }

        binding.torchIcon.setOnClickListener {
            setTorchEnabled(!torchEnabled)
        }
        // Sends a barcode only when the clicked detection and its value are both non-null.
        binding.overlay.setOnClickListener { detection ->
            detection?.value?.let(viewModel::sendBarcode)
        }
    }

    /**
     * Stores the flag and colours the icon even when no camera is bound; the camera's torch is
     * changed only if one exists.
     */
    private fun setTorchEnabled(new: Boolean) {
        torchEnabled = new
        binding.torchIcon.setTextColor(
            if (torchEnabled) colorPalette.torchOnColor
            else {
                colorPalette.torchOffColor
            }
        )
        camera?.cameraControl?.enableTorch(torchEnabled)
        Logger.log("torchEnabled $torchEnabled")
    }

    /**
     * Stopping here and again in onStop frees the camera whenever the screen is left; each call
     * defers its work to the provider future.
     */
    override fun onPause() {
        super.onPause()
        stopCamera()
    }

    override fun onStop() {
        super.onStop()
        stopCamera()
    }

    override val cameraInfoView: CameraInfoView get() {
        return binding.cameraInfoView
    }

    override fun getFirmwareUpdateCounterContainer(): View {
        return binding.triggerLayout.firmwareUpdateCounterContainer
    }

    override fun getFirmwareUpdateCounterTextView(): TextView {
        return binding.triggerLayout.firmwareUpdateCounterTextview
    }

    override fun getInfoMessageCompose(): ComposeView {
        return binding.infoMessageCompose
    }

    override fun getTriggerButton(): ComposeView {
        return binding.triggerLayout.triggerButton
    }

    override fun getSavedBarcodeList(): ComposeView {
        return binding.savedBarcodeList
    }

    override fun getBarcodeAppendIconLayout(): ConstraintLayout {
        return binding.barcodeAppendIconLayout.barcodeAppendIconLayout
    }

    override fun getBarcodeCountdownProgressBar(): ProgressBar {
        return binding.barcodeAppendIconLayout.barcodeCountdownProgressbar
    }

    override fun getBarcodeAppendCenterIcon(): TextView {
        return binding.barcodeAppendIconLayout.barcodeAppendCenterIcon
    }

    override fun getHamburgerButton(): ImageView {
        return binding.triggerLayout.hamburgerButton
    }

    override fun getModeTitleTextView(): TextView {
        return binding.modeTitleTextview
    }

    override fun getDeleteBarcodeIcon(): TextView {
        return binding.deleteBarcodeIcon
    }

    // Views this layout does not have
    override val barcodeImage: ImageView? get() {
        return null
    }

    override fun getBarcodeTitle(): TextView? {
        return null
    }

    override fun getBarcodeButton(): Button? {
        return null
    }

    override fun getBarcodeContainer(): ConstraintLayout? {
        return null
    }

    override fun getBarcodeSubtitle(): TextView? {
        return null
    }

    override fun getHeaderIcon(): ImageView? {
        return null
    }

    override fun getCameraIcon(): ImageView? {
        return null
    }

    override fun getInfoTextView(): TextView? {
        return null
    }

    override fun getInfoCompose(): ComposeView? {
        return null
    }

    /**
     * Assumes super.onCreateView has created the binding, or the !! throws; the provider future
     * and the analysis executor are created anew each time the view is created.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return super.onCreateView(inflater, container, savedInstanceState).also {
            bindingOrNull!!.cameraPreviewView.scaleType = PreviewView.ScaleType.FILL_CENTER
            cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
    }

    /**
     * Shuts down the single analysis thread after the stop is queued, so no new frames are
     * analysed on it.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopCamera()
        cameraExecutor.shutdown()

    }

    /**
     * The cameraStarting check comes first, so a start requested while another is waiting for the
     * provider returns at once.
     */
    private fun startCamera() {
        Logger.log("startCamera")
        if (cameraStarting) {
            return
        }
        cameraStarting = true
        bindingOrNull
            ?.cameraPreviewView
            ?.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // No binding means the view is gone and nothing was posted
        bindingOrNull?.cameraPreviewView?.post {
            startCameraFromCallback()
        } ?: Logger.error("startCamera: waiting to get the state of camera permission ")
    }

    /**
     * Runs on the preview view's message queue, after the view is laid out, and then waits for the
     * camera provider on the main thread.
     */
    private fun startCameraFromCallback() {
        bindingOrNull?.previewCard?.visibility = View.VISIBLE
        Logger.log("cameraPreviewView post")
        cameraProviderFuture.addListener({
            // Cleared as soon as the provider is ready, before the confirmation check, so a later
            // start can be requested even when this one binds nothing.
            cameraStarting = false
            Logger.log("cameraProviderFuture")
            if (!viewModel.isConfirmationPending()) {
                // The listener runs only once the future is complete, so get() returns without
                // blocking.
                val cameraProvider = cameraProviderFuture.get()
                preview = Preview.Builder()
                    .g(0)
                    .j(0)
                    .build()
                Logger.info("viewPortCropRect : ${preview!!.o()} // ${preview!!.d()?.a()}")
                // Requests a 1440x1920 analysis resolution; the analyzer runs on the single-thread
                // executor, so frames are analysed one at a time and both callbacks reach the view
                // model from that thread.
                imageAnalysis = ImageAnalysis.Builder()
                    .f(0)
                    .setTargetResolution(Size(1440, 1920))
                    .m(0)
                    .build()
                    .also {
                        it.setAnalyzer(
                            cameraExecutor,
                            BarcodeTextAnalyzer(
                                crashlyticsManager,
                                appSettingManager,
                                { detections, analyzedImageSize ->
                                    viewModel.processDetections(detections, analyzedImageSize)
                                },
                                { result, proxyOutputTransform ->
                                    val surfaceTransform = bindingOrNull?.cameraPreviewView?.outputTransform
                                    viewModel.updateFrame(result, surfaceTransform, proxyOutputTransform)
                                }
                            )
                        )
                    }
                // Unbinds all earlier use cases before binding new ones, so a second start does
                // not add a duplicate preview and analysis.
                cameraProvider.unbindAll()
                try {
                    // Bound to the fragment itself as lifecycle owner, with the back-lens
                    // selector, preview and analysis together.
                    camera =
                        cameraProvider.bindToLifecycle(
                            this,
                            cameraSelector,
                            preview, imageAnalysis
                        )
                    viewModel.setCameraRunning(true)
                    // The surface provider is attached after binding, and the torch is reset to
                    // off so each new camera starts with the torch off and a matching icon.
                    preview?.setSurfaceProvider(binding.cameraPreviewView.surfaceProvider)
                    // The torch icon is shown only when the bound camera reports a flash unit.
                    binding.torchIcon.visibility =
                        if (camera?.cameraInfo?.hasFlashUnit() == true) View.VISIBLE else View.GONE
                    setTorchEnabled(false)
                    Logger.log("Camera running")
                } catch (e: Exception) {
                    Logger.error("CameraX useCase B failed, reason: $e")
                    viewModel.setCameraRunning(false)
                }
            } else {
                Logger.notice("cameraProviderFuture: Camera already running, do nothing.")
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Does nothing unless a camera is bound; the unbind is deferred to a provider future listener
     * on the main thread.
     */
    private fun stopCamera() {
        if (camera != null) {
            Logger.log("stopCamera")
            cameraProviderFuture
                .addListener({
                    stopCameraFromCallback()
                }, ContextCompat.getMainExecutor(requireContext())
                )
        }
    }

    /**
     * Unbinds every use case, marks the camera as not running and clears both the start flag and
     * the camera reference, so a later startCamera can bind again.
     */
    private fun stopCameraFromCallback() {
        cameraProviderFuture
            .get()
            .unbindAll()
        viewModel.setCameraRunning(false)
        cameraStarting = false
        camera = null
        Logger.log("stopCamera done")

    }

}

// The barcode service may be written to (granted) and is offered by the unit (enabled).
private fun Permissions.isGranted(): Boolean = writeable

private fun Permissions.isEnabled(): Boolean = available
