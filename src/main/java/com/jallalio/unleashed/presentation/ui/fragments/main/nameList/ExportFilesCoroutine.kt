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
        // Files are handed over one after another in list order. An empty list exports nothing.
        files.forEach { internalFile ->

            val targetFileName = "${internalFile.nameWithoutExtension}-entagged.${internalFile.extension}"

            // For example, data.csv becomes data-entagged.csv. A file without an extension gets a
            // trailing dot. The MIME type stays text/csv for every file.
            viewModel.fileExportManager.exportFile(
                fileName = targetFileName,
                fileData = internalFile,
                mimeType = "text/csv",
                subject = viewModel.resourcesManager.getString(
                    R.string.unleashed_nl_subject_data
                ),
                title = viewModel.resourcesManager.getFormattedString(
                    R.string.unleashed_nl_title_data,
                    targetFileName
                )
            )

        }
    }

}
