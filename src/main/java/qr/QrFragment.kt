/*
 * Builds an ImageView in code and, when the arguments hold non-empty text, draws that text's QR
 * code with ZXing. The bitmap is square at the smaller screen side, so it fits either orientation.
 */
package qr

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Shows the QR code of the text passed under "QrData" (see withQrData). Without text the screen
 * stays empty.
 */
class QrFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val image = ImageView(requireContext())
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setBackgroundColor(Color.WHITE)
        val qrData = arguments?.getString(QR_DATA)
        if (!qrData.isNullOrEmpty()) {
            val metrics = resources.displayMetrics
            image.setImageBitmap(createQrBitmap(qrData, minOf(metrics.widthPixels, metrics.heightPixels)))
        }
        return image
    }

    companion object {
        const val QR_DATA = "QrData"

        /** Black modules on white, [size] pixels square including the quiet zone. */
        fun createQrBitmap(text: String, size: Int): Bitmap {
            // The requested size is a minimum: the returned matrix can be larger, so the bitmap
            // takes matrix.width and matrix.height.
            val matrix = QRCodeWriter().encode(
                text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
            )
            // Pixels are filled row by row; in a 3-wide matrix, index 5 is x = 5 % 3 = 2, y = 5 /
            // 3 = 1.
            val pixels = IntArray(matrix.width * matrix.height) { index ->
                if (matrix.get(index % matrix.width, index / matrix.width)) Color.BLACK else Color.WHITE
            }
            return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        }
    }
}
