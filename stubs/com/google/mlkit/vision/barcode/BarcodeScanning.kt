package com.google.mlkit.vision.barcode

import android.graphics.Point
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

/*
 * Stand-in for ML Kit's barcode scanning API (com.google.mlkit:barcode-scanning): BarcodeScanning,
 * BarcodeScanner and BarcodeScannerOptions. There is no ML Kit model here; ZXing decodes the
 * image's luminance (its media image's Y plane), every format ZXing reads. A barcode's corners are
 * the box around the points ZXing located, clockwise from top-left, in the upright image.
 */
class BarcodeScannerOptions private constructor(val formats: Int) {
    class Builder {
        private var formats = Barcode.FORMAT_ALL_FORMATS

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder = apply {
            formats = moreFormats.fold(format) { all, next -> all or next }
        }

        fun build(): BarcodeScannerOptions = BarcodeScannerOptions(formats)
    }
}

interface BarcodeScanner : AutoCloseable {
    fun process(image: InputImage): Task<List<Barcode>>
    override fun close()
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = object : BarcodeScanner {
        override fun process(image: InputImage): Task<List<Barcode>> = Tasks.forResult(decode(image))
        override fun close() = Unit
    }

    private fun decode(image: InputImage): List<Barcode> {
        val plane = image.mediaImage.planes[0]
        val bytes = plane.buffer.let { buffer -> ByteArray(buffer.remaining()).also { buffer.get(it) } }
        val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
        val results = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            return emptyList()
        }
        return results.map { result ->
            val points = result.resultPoints.map { upright(it.x.toInt(), it.y.toInt(), image) }
            val (left, top) = points.minOf { it.x } to points.minOf { it.y }
            val (right, bottom) = points.maxOf { it.x } to points.maxOf { it.y }
            val format = when (result.barcodeFormat) {
                BarcodeFormat.QR_CODE -> Barcode.FORMAT_QR_CODE
                BarcodeFormat.CODE_128 -> Barcode.FORMAT_CODE_128
                else -> Barcode.FORMAT_UNKNOWN
            }
            Barcode(result.text, arrayOf(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom)), format)
        }
    }

    /** A buffer point turned by the image's rotation, clockwise, as ML Kit reports it. */
    private fun upright(x: Int, y: Int, image: InputImage): Point = when (image.rotationDegrees) {
        90 -> Point(image.height - y, x)
        180 -> Point(image.width - x, image.height - y)
        270 -> Point(y, image.width - x)
        else -> Point(x, y)
    }
}
