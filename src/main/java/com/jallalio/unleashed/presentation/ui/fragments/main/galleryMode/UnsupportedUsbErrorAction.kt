/*
 * Callback that launches the device's prepare-state step as a coroutine in the view model's scope.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import androidx.lifecycle.viewModelScope
import app.unleashed.Unleashed
import kotlinx.coroutines.launch

internal class UnsupportedUsbErrorAction(
    private val model: GalleryModeViewModel,
    private val device: Unleashed
) : () -> Unit {
    override fun invoke() = launchTask()

    fun launchTask() {
        // Returns without waiting; clearing the view model cancels the coroutine.
        model.viewModelScope.launch {
            model.onPrepareStateBridge(device)
        }
    }
}
