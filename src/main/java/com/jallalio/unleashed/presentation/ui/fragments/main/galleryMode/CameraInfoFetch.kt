/*
 * Polls the camera for its manufacturer and model containers for at most ten seconds, then returns
 * whatever each shared reference holds, so either side of the pair may be null.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.unleashed.Unleashed
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

internal class CameraInfoFetch(private val unleashed: Unleashed) {
	suspend fun fetch(): Pair<CameraManufacturerContainer?, CameraModelContainer?> {
		val manufacturer = Ref.ObjectRef<CameraManufacturerContainer?>()
		val model = Ref.ObjectRef<CameraModelContainer?>()

        // On timeout the poll is cancelled, but values it already wrote into the references are
        // still returned.
        withTimeoutOrNull(10.seconds) {
            CameraInfoPoller(manufacturer, model, unleashed).poll()
		}
		
		return manufacturer.element to model.element
	}
}
