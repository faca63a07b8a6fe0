package com.jallalio.unleashed.presentation.ui.customViews

import android.graphics.PointF
import app.camera.model.MLDetection

/** The detection's centre as ScannerOverlay reads it: the mean of its corners. */
internal val MLDetection.center: PointF get() = getCenter()
