/*
 * Asks whether to replace an existing project whose name matches the picked file, with the path
 * shown in the dialog title.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.net.Uri
import com.jallalio.unleashed.R

internal suspend fun OverwriteConfirmContinuation(
    model: BarcodeNameListViewModel,
    path: String,
    uri: Uri
) {
    val mainActivity = model.getActivityProvider().getManagerRegistry()
    mainActivity.getDialogManager().createBuilder()
        .setTitle(model.getResourcesManager().getString(
            R.string.barcode_name_list_view_model_value_project_already_exists, path))
        .setPositiveButton(model.getResourcesManager().getString(
            R.string.barcode_name_list_view_model_value_yes)) { dialog, _ ->
            dialog.dismiss()
            // Dismisses first, then asks the model to import the same uri again with true as the
            // second argument.
            model.callImportProjectFromUri(uri, true)
        }
        .setNegativeButton(2131886129) { dialog, _ ->
            dialog.dismiss()
        }
        .show()
}
