package barcodescan

import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.compose.ui.platform.ComposeView
import app.ui.binding.CameraScannerBinding
import app.ui.binding.LoadingBinding
import app.ui.binding.MultipleTriggerLayoutBinding
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.ScannerOverlay

// The scan screen's views under the names BarcodeScanFragment uses. The binding's own views are
// reused where they are the same view; the rest are looked up in camera_scanner by id.

val CameraScannerBinding.cameraPreviewView: PreviewView get() = preview

val CameraScannerBinding.overlay: ScannerOverlay get() = scannerOverlay

val CameraScannerBinding.cameraInfoView: CameraInfoView get() = cameraInfo

val CameraScannerBinding.modeTitleTextview: TextView get() = titleText

/** The append icon: its layout (container), countdown (progressBar) and centre icon (label). */
val CameraScannerBinding.barcodeAppendIconLayout: AppendIconViews get() = AppendIconViews(headerRow)

class AppendIconViews(binding: LoadingBinding) {
    val barcodeAppendIconLayout = binding.container
    val barcodeCountdownProgressbar = binding.progressBar
    val barcodeAppendCenterIcon = binding.label
}

val CameraScannerBinding.triggerLayout: MultipleTriggerLayoutBinding
    get() = MultipleTriggerLayoutBinding.bind(root.requireViewById(R.id.trigger_layout))

val CameraScannerBinding.newBarcode: TextView get() = root.requireViewById(R.id.new_barcode)

val CameraScannerBinding.torchIcon: TextView get() = root.requireViewById(R.id.torch_icon)

val CameraScannerBinding.deleteBarcodeIcon: TextView get() = root.requireViewById(R.id.delete_barcode_icon)

val CameraScannerBinding.infoMessageCompose: ComposeView get() = root.requireViewById(R.id.info_message_compose)

val CameraScannerBinding.savedBarcodeList: ComposeView get() = root.requireViewById(R.id.saved_barcode_list)
