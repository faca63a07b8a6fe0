/*
 * Shows the CSV column mapper for the picked file as a child screen, then sets the import title
 * and the CSV_IMPORT screen state.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.net.Uri
import app.camera.settings.withSelectedFileUri
import com.jallalio.unleashed.R
import csvimport.CsvImportMapperFragment

internal fun CsvImportContinuation(
    model: BarcodeNameListViewModel,
    uri: Uri
) {
    // With a null result launcher no mapper opens, yet the title and state below still change.
    model
        .getResultLauncher()
        ?.showChildWithResult(
            CsvImportMapperFragment().withSelectedFileUri(uri),
            "importMapperRequest",
            MapperResponseCallback(model)
        )

    model.getStatusMessageOf().value = model.getResourcesManager().getString(R.string.name_list_csv_import_title)
    model.getViewStateOf().value = BarcodeNameListViewModel.ScreenState.CSV_IMPORT
}
