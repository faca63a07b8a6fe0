package com.google.mlkit.vision.barcode.common

import android.graphics.Point
import android.graphics.Rect

/*
 * Stand-in for ML Kit's Barcode (com.google.mlkit:barcode-scanning): a detected code's value and
 * its four corners in the image, clockwise from top-left.
 */
class Barcode(val rawValue: String?, val cornerPoints: Array<Point>?, val format: Int = FORMAT_UNKNOWN) {

    val displayValue: String? get() = rawValue

    val boundingBox: Rect?
        get() = cornerPoints?.takeIf { it.isNotEmpty() }?.let { points ->
            Rect(points.minOf { it.x }, points.minOf { it.y }, points.maxOf { it.x }, points.maxOf { it.y })
        }

    companion object {
        const val FORMAT_UNKNOWN = -1
        const val FORMAT_ALL_FORMATS = 0
        const val FORMAT_CODE_128 = 1
        const val FORMAT_QR_CODE = 256
    }
}
