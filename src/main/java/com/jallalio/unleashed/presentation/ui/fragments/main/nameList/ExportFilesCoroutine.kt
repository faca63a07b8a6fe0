/*
 * Renames each given file by inserting "-entagged" before its extension, then hands it to the view
 * model's export manager with a CSV MIME type and localized success and error messages. Files are
 * handed over one by one in list order.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import com.jallalio.unleashed.R
import java.io.File

/**
 * Exports the given files as CSV, each under the name "<name>-entagged.<extension>".
 *
 * @see [BarcodeNameListViewModel.fileExportManager]
 */
class ExportFilesCoroutine(
    private val files: List<File>,
    private val viewModel: BarcodeNameListViewModel
) {

    /**
     * Hands each file to the export manager.
     */
    suspend operator fun invoke() {
        // Example: "report.csv" becomes "report-entagged.csv"; the MIME type stays "text/csv"
        // whatever the extension is.
        files.forEach { internalFile ->

            val targetFileName = "${internalFile.nameWithoutExtension}-entagged.${internalFile.extension}"

            // The success message is formatted with the new target name, not the internal file's
            // name; the error message is the same for every file.
            viewModel.fileExportManager.exportFile(
                fileName = targetFileName,
                file = internalFile,
                mimeType = "text/csv",
                errorMessage = viewModel.resourcesManager.getString(
                    R.string.error_exporting_project
                ),
                successMessage = viewModel.resourcesManager.getString(
                    R.string.unleashed_nl_title_data,
                    targetFileName
                )
            )

        }
    }

}
