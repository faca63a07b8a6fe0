/*
 * Coroutine exception handler for project imports: it logs the failure, picks a user message,
 * shows that message in a dialog on the model's scope, and clears the shared flag so the caller
 * treats the screen as not taken over.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import androidx.lifecycle.viewModelScope
import com.jallalio.unleashed.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONException
import app.logging.Logger

class ImportExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val model: BarcodeNameListViewModel,
    private val uiProvider: Ref.BooleanRef
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        var errorMessage: String
        Logger.error("Error while parsing project: $exception")
        // Compares the exact class, so a subclass of JSONException gets the generic could-not-open
        // message.
        errorMessage = if(exception.javaClass == JSONException::class.java) {
            model.getResourcesManager().getString(R.string.barcode_name_list_view_model_value_invalid_format)
        } else {
            model.getResourcesManager().getString(R.string.barcode_name_list_view_model_value_could_not_open_project)
        }

        model.viewModelScope.launch {
            ImportHandlerContinuation(model, errorMessage)
        }

        // A SecurityException also triggers a request for all-files access, besides the message
        // dialog.
        if (exception is SecurityException) model.callRequestAllFilesAccess()
        uiProvider.element = false
    }
}
