/*
 * Receives a file list and publishes it to the model; an empty list leaves the previous value
 * untouched.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import java.io.File

internal class FileListCallback(
    private val model: BarcodeNameListViewModel
) : (List<File>) -> Unit {
    override fun invoke(internalFileList: List<File>) {
        if (internalFileList.isNotEmpty()) model.getExportedFilesOf().value = internalFileList
    }
}
