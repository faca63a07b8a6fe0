/*
 * Shows the given message in a dialog through the activity's dialog manager.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

internal suspend fun ImportHandlerContinuation(
    model: BarcodeNameListViewModel,
    message: String
) {
    val mainActivity = model.getActivityProvider().getManagerRegistry()
    mainActivity.getDialogManager().showMessage(message = message)
}
