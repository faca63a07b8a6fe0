package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.net.Uri
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches the project import from a [Uri] in a given [CoroutineScope].
 * Failures are routed to [ImportExceptionHandler].
 */
class ImportProjectFromUriJob(
    private val viewModel: BarcodeNameListViewModel,
    private val uiDataProvider: Ref.BooleanRef,
    private val uri: Uri,
    private val isReplace: Boolean
) {

    /**
     * Starts the import.
     *
     * @param scope The scope used for launching the import.
     */
    operator fun invoke(scope: CoroutineScope) {
        // The handler goes in as the launch context, so a failure in the import reaches
        // ImportExceptionHandler, which shares the same uiDataProvider reference as the import.
        scope.launch(
            context = ImportExceptionHandler(
                CoroutineExceptionHandler.Key,
                viewModel,
                uiDataProvider
            )
        ) {
            // Runs only inside the launched coroutine, so invoke returns before the import
            // finishes.
            ImportProjectContinuation(viewModel, uri, isReplace, uiDataProvider)
        }
    }

}
