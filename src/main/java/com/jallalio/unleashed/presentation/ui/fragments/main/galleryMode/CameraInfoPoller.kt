/*
 * Reads the lens manufacturer and model containers from the camera into caller-owned references,
 * waiting 100 ms between attempts until both are set; it has no time limit of its own.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal class CameraInfoPoller(
	private val manufacturer: Ref.ObjectRef<CameraManufacturerContainer?>,
	private val model: Ref.ObjectRef<CameraModelContainer?>,
	private val unleashed: Unleashed
) {
	
	suspend fun poll() {
		while (manufacturer.element == null || model.element == null) {
			manufacturer.element = unleashed.getContainer(ResourceKey.LensInfoKey.Manufacturer)
				as? CameraManufacturerContainer
			model.element = unleashed.getContainer(ResourceKey.LensInfoKey.Model)
				as? CameraModelContainer
			// Both values are read again on every pass, so the loop ends only when a single pass
			// gets both, and a value found earlier can be lost if a later read fails.
			if (manufacturer.element == null || model.element == null) {
				delay(100)
			} else {
				break
			}
		}
	}
}
