/*
 * Passes a confirmed log-out straight to the view model's receivedAuthKey.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

internal suspend fun logOutConfirmedCoroutine(model: BarcodeNameListViewModel) {
    model.receivedAuthKey()
}
