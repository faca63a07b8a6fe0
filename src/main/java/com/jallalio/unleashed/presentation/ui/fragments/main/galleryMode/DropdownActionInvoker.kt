/*
 * Runs whatever suspend action the shared reference holds at call time.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import kotlin.jvm.internal.Ref

internal class DropdownActionInvoker(
	private val action: Ref.ObjectRef<suspend () -> Unit>
) {
	
	suspend fun invoke() {
		action.element.invoke()
	}
}
