/*
 * Forwards a picked uri to the model's project import; a null uri does nothing.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.net.Uri

internal class UriPickedCallback(
    private val model: BarcodeNameListViewModel
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        uri?.let { model.callImportProjectFromUri(it) }
    }
}
