/*
 * Runs camera frames through on-device barcode scanning and reports the results through the two
 * constructor callbacks. When no barcode is found and the app setting allows it, the frame also
 * goes through Latin text recognition. analyze throttles frames by time, computes the upright
 * image size and an output transform, then chains the asynchronous barcode and text steps. On
 * those paths the frame is closed only after the last step finishes. Skipped frames, frames
 * without an image and frames that throw while being set up are closed at once.
 */
package app.layout

import android.annotation.SuppressLint
import android.util.Size
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.view.transform.ImageProxyTransformFactory
import androidx.camera.view.transform.OutputTransform
import app.crashlytics.CrashlyticsManager
import app.gallery.AppSettingsManager
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * [ImageAnalysis.Analyzer] Instance that scans the image for barcodes using [BarcodeScanner] and
 * calls the [onBarcodesDetected] lambda with the [List] of the [Barcode] values.
 */
class BarcodeTextAnalyzer(
    private val crashlyticsManager: CrashlyticsManager,
    private val appSettingManager: AppSettingsManager,
    private val onBarcodesDetected: (barcodes: List<Barcode>, imageSize: Size) -> Unit,
    private val onTextDetected: (results: Text?, viewFinderToVerticalPager: OutputTransform) -> Unit
) : ImageAnalysis.Analyzer {
    /**
     * Time of the last frame passed to analysis, in epoch milliseconds. The initial 0 lets the
     * first frame through.
     */
    private var lastAnalysisTimeMillis: Long = 0L

    private val barcodeOptions: BarcodeScannerOptions = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
        .build()

    private val barcodeScanner: BarcodeScanner = BarcodeScanning.getClient(barcodeOptions)

    private val textRecognizer: TextRecognizer =
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    companion object {
        // Upper rate of analysed frames per second. After integer division the gap used in analyze
        // is 1_000 / 6 = 166 ms.
        const val MAX_SCANS = 6
    }

    @SuppressLint("RestrictedApi")
    @ExperimentalGetImage
    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { mediaImage ->
            val currentTimeMillis = System.currentTimeMillis()
            // A frame is analysed only if more than 166 ms have passed since the last analysed
            // one. At 30 fps frames are about 33 ms apart, so about every fifth frame qualifies
            // and the rest are closed below.
            if (currentTimeMillis - lastAnalysisTimeMillis > 1_000 / MAX_SCANS) {
                try {
                    val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
                    // Swaps width and height for quarter-turn rotations so the size matches the
                    // upright image. For example, a 640x480 buffer at 90 degrees gives 480x640.
                    val imageSize = when (imageProxy.imageInfo.rotationDegrees) {
                        0, 180 -> {
                            Size(image.width, image.height)
                        }

                        else -> {
                            // Rotated by 90 or 270 degrees
                            Size(image.height, image.width)
                        }
                    }
                    // Built for each frame from that frame's own metadata and passed along with
                    // the text results, so text coordinates can be related to the output.
                    val viewFinderToVerticalPager = ImageProxyTransformFactory().getOutputTransform(imageProxy)
                    // Text recognition runs only after a barcode pass that found nothing or
                    // failed, and only with text detection enabled. Otherwise onTextDetected
                    // receives null and the frame is closed here.
                    this.detectBarcodes(image, imageSize) { barcodesDetected ->
                        if (!barcodesDetected
                            && appSettingManager.isTextDetectionEnabled()
                        ) {
                            // The ImageProxy is closed only when text recognition succeeds or
                            // fails, because the InputImage wraps its buffer until then.
                            this.detectText(image, viewFinderToVerticalPager) { imageProxy.close() }
                        } else {
                            onTextDetected(null, viewFinderToVerticalPager)
                            imageProxy.close()
                        }
                    }
                } catch (ex: Exception) {
                    // Closing here lets the analyser keep receiving frames after a synchronous
                    // failure. The timestamp below is still updated, so the next attempt waits a
                    // full interval.
                    imageProxy.close()
                    yk.a_2.a.d(ex)
                    crashlyticsManager.recordException(ex)
                }
                lastAnalysisTimeMillis = currentTimeMillis
            } else {
                // Frames inside the throttle window are closed unread so the camera can deliver
                // the next one.
                imageProxy.close()
            }
        } ?: imageProxy.close()
    }

    private fun detectBarcodes(
        image: InputImage,
        imageSize: Size,
        onComplete: (barcodesDetected: Boolean) -> Unit
    ) {
        this.barcodeScanner.process(image)
            .addOnSuccessListener { barcodes ->
                this.onBarcodesDetected.invoke(barcodes, imageSize)
                // Reports true only when at least one barcode was found, which decides in analyze
                // whether text recognition runs. onBarcodesDetected is called even when the list
                // is empty.
                onComplete(barcodes.isNotEmpty())
            }
            .addOnFailureListener { this.logTextDetectionFailure(onComplete, it) }
    }

    private fun detectText(
        image: InputImage,
        viewFinderToVerticalPager: OutputTransform,
        onComplete: () -> Unit
    ) {
        this.textRecognizer.process(image)
            .addOnSuccessListener { results ->
                onTextDetected(results, viewFinderToVerticalPager)
                onComplete()
            }
            .addOnFailureListener { this.logBarcodeDetectionFailure(onComplete, it) }
    }

    /**
     * Handles a failed barcode scan: it logs the error and reports no barcodes, so analyze may
     * still go on to text recognition and then close the frame.
     */
    private fun logTextDetectionFailure(onComplete: (Boolean) -> Unit, it: Exception) {
        yk.a_2.a.c("something went wrong with Barcode Detection: $it")
        onComplete(false)
    }

    /**
     * Handles a failed text recognition by logging it and calling onComplete, which closes the
     * frame without calling onTextDetected.
     */
    private fun logBarcodeDetectionFailure(onComplete: () -> Unit, it: Exception) {
        yk.a_2.a.c("something went wrong with text Detection: $it")
        onComplete()
    }
}
