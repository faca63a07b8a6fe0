package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.unleashed.Unleashed
import kotlin.coroutines.resume
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Service class responsible for loading camera manufacturer and model information
 */
internal class CameraMakeAndModelLoader(private val camera: Unleashed) {
    
    /**
     * Fetches camera manufacturer and model information from the connected camera
     * 
     * @return A pair of [CameraManufacturerContainer] and [CameraModelContainer] objects
     */
	suspend fun load(): Pair<CameraManufacturerContainer?, CameraModelContainer?> =
		coroutineScope {
			// Suspends until the child coroutine resumes it with the fetch result. Because the
			// fetch has a time bound, this returns in about 10 seconds or less, possibly with null
			// values.
			suspendCancellableCoroutine { continuation ->
				launch {
					continuation.resume(CameraInfoFetch(camera).fetch())
				}
			}
		}
}
