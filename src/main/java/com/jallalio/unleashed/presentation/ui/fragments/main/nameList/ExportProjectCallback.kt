package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Triggered when the internal files of a project are ready to be exported.
 */
class ExportProjectCallback(
    private val scope: CoroutineScope,
    private val viewModel: BarcodeNameListViewModel
) : (List<File>) -> Unit {

    /**
     * Launches [ExportFilesCoroutine] in [scope].
     */
    override fun invoke(internalFileList: List<File>) {
        // Returns at once. The export runs in scope and stops if scope is cancelled.
        scope.launch {
            ExportFilesCoroutine(
                files = internalFileList,
                viewModel = viewModel
            ).invoke()
        }
    }

}
