/*
 * A suspend action that does nothing when invoked.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

internal class PositiveActionLambda {
	suspend fun invoke() {
	}
}
