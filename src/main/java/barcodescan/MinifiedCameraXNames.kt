package barcodescan

import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.ResolutionInfo

// CameraX builder and use case members under the names the minified app gave them, as
// BarcodeScanFragment calls them.

/** Preview.Builder.setTargetAspectRatio (0 = AspectRatio.RATIO_4_3) */
internal fun Preview.Builder.g(aspectRatio: Int): Preview.Builder = setTargetAspectRatio(aspectRatio)

/** Preview.Builder.setTargetRotation (0 = Surface.ROTATION_0) */
internal fun Preview.Builder.j(rotation: Int): Preview.Builder = setTargetRotation(rotation)

/** Preview.getViewPortCropRect */
internal fun Preview.o(): Rect? = getViewPortCropRect()

/** UseCase.getResolutionInfo */
internal fun Preview.d(): ResolutionInfo? = getResolutionInfo()

/** ResolutionInfo.getCropRect */
internal fun ResolutionInfo.a(): Rect = cropRect

/** ImageAnalysis.Builder.setBackpressureStrategy (0 = STRATEGY_KEEP_ONLY_LATEST) */
internal fun ImageAnalysis.Builder.f(strategy: Int): ImageAnalysis.Builder = setBackpressureStrategy(strategy)

/** ImageAnalysis.Builder.setTargetRotation (0 = Surface.ROTATION_0) */
internal fun ImageAnalysis.Builder.m(rotation: Int): ImageAnalysis.Builder = setTargetRotation(rotation)
