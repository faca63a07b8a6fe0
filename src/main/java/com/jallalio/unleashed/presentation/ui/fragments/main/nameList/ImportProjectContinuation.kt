package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.net.Uri
import app.gallery.FileManager
import androidx.lifecycle.viewModelScope
import entity.NameListProjectEntity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// uiProvider is set to true while the CSV mapper takes over; projects are reloaded only otherwise
internal suspend fun CoroutineScope.ImportProjectContinuation(
    model: BarcodeNameListViewModel,
    uri: Uri,
    overwrite: Boolean,
    uiProvider: Ref.BooleanRef
) {
    // A URI with no resolvable path ends the import without reloading projects.
    val path = model.getFileManager().getPath(uri) ?: return
    val file = File(path)

    val manager = model.getNameListProjectManager()
    // A name taken by either a CSV or a JSON import counts as existing.
    val fileExists = manager.isProjectAlreadyExist(file.name, NameListProjectEntity.ProjectOrigin.ImportedOrigin.CsvImportOrigin) || manager.isProjectAlreadyExist(file.name, NameListProjectEntity.ProjectOrigin.ImportedOrigin.JsonImportOrigin)

    if (fileExists && !overwrite) {
        model.viewModelScope.launch {
            OverwriteConfirmContinuation(model, path, uri)
        }
        uiProvider.element = false
    } else if (file.extension == "csv") {
        // The mapper UI is started on the main dispatcher.
        launch (Dispatchers.Main) {
            CsvImportContinuation(model, uri)
        }
        uiProvider.element = true
    } else {
        manager.importFromStorage(uri)
        uiProvider.element = false
    }

    // The CSV path skips this reload because MapperResponseCallback reloads once the mapper
    // answers.
    if (!uiProvider.element) {
        model.loadProjects()
    }

}

// The picked file's display name; its extension tells a CSV file from a project file.
private fun FileManager.getPath(uri: Uri): String? = getFileName(uri)
