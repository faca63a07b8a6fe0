package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.os.Bundle
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse

/**
 * Callback invoked with the result of an API job import request.
 */
class ImportResultHandler(
    private val viewModel: BarcodeNameListViewModel
) : (Any) -> Unit {

    /**
     * Extracts the job subjects list from the received result [Bundle] and starts the import
     * for the job of its first entry.
     */
    override fun invoke(result: Any) = with(result as Bundle) {
        // The element type is not checked at runtime. A missing key yields null, and the cast then
        // throws.
        @Suppress("UNCHECKED_CAST")
        val data = get("ApiVelroVikRequest") as List<GotPhotoJobSubjectsListResponse>
        // This throws on an empty list. Only the first entry's job id is used, but the full list
        // is passed on.
        val jobId = data.first().job.id
        viewModel.startGotPhotoImport(jobId, data)
    }

}
