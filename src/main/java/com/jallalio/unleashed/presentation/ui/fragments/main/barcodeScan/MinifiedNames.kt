package com.jallalio.unleashed.presentation.ui.fragments.main.barcodeScan

import android.graphics.Point
import androidx.camera.view.transform.CoordinateTransform
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.text.Text

// ML Kit and CameraX members under the names the minified app gave them, as BarcodeScanViewModel
// calls them.

/** Barcode.getRawValue */
internal fun Barcode.b(): String? = rawValue

/** Barcode.getCornerPoints */
internal fun Barcode.a(): Array<Point>? = cornerPoints

/** Text.getTextBlocks */
internal fun Text.a(): List<Text.TextBlock> = textBlocks

/** TextBlock.getLines */
internal fun Text.TextBlock.d(): List<Text.Line> = lines

/** Line.getCornerPoints */
internal fun Text.Line.a(): Array<Point>? = cornerPoints

/** Line.getText */
internal fun Text.Line.d(): String = text

/** CoordinateTransform.mapPoints */
internal fun CoordinateTransform.a(points: FloatArray) = mapPoints(points)
