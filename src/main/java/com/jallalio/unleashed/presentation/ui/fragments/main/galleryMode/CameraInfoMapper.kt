/*
 * Merges holders into the map keyed by their name; on duplicate names the later holder wins.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera.model.CameraInfoHolder

internal fun MutableMap<String, CameraInfoHolder>.mapCameraInfo(
    newList: List<CameraInfoHolder>
) = putAll(newList.associateBy { it.name })
