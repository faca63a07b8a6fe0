/*
 * On a row click, passes the row to the model, then shows its code when it is non-null.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import app.camera.model.ListRow

internal suspend fun ItemClickedContinuation(
    model: BarcodeNameListViewModel,
    item: ListRow
) {
    model.callSetNameSending(item)
    item.code?.let { code -> model.showMessage(code) }
}
