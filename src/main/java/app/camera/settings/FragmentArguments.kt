/*
 * Extension builders that store a fragment's arguments in a Bundle under fixed keys and return the
 * same fragment, so the call chains onto its construction.
 */
package app.camera.settings

import android.net.Uri
import androidx.core.os.bundleOf
import app.login.ApiLoginFragment
import app.tags.AddTagFragment
import qr.QrFragment
import csvimport.CsvImportMapperFragment
import tagedit.ui.EditTagFragment
import ui.gotphotoimport.GotPhotoImportMapperFragment
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse

// The fragment-argument builders of ExtensionFunctionsKt.kt, kept apart so that its plain helpers
// build without these fragments.

fun ApiLoginFragment.withAutoSignIn(
    autoSignIn: Boolean,
    userId: String? = null,
): ApiLoginFragment {
    // A null userId is still stored, under "UserId", as a null value.
    arguments =
        bundleOf(
            "AutoSignIn" to autoSignIn,
            "UserId" to userId,
        )
    return this
}

fun CsvImportMapperFragment.withSelectedFileUri(uri: Uri): CsvImportMapperFragment {
    // Replaces any arguments set earlier. The same applies to the other with* builders.
    arguments = bundleOf("SelectedFileUri" to uri)
    return this
}

fun GotPhotoImportMapperFragment.withJobSubjects(
    jobId: String,
    subjectsList: List<GotPhotoJobSubjectsListResponse>,
): GotPhotoImportMapperFragment {
    arguments =
        bundleOf(
            "SelectedJobId" to jobId,
            "SubjectList" to subjectsList,
        )
    return this
}

/**
 * The keys come from AddTagFragment's companion, so the keys written here are the same ones the
 * fragment reads.
 */
fun AddTagFragment.withArguments(
    projectId: Long,
    firstGrouping: String?,
    secondGrouping: String?,
): AddTagFragment {
    arguments =
        bundleOf(
            AddTagFragment.Companion.projectIdKey() to projectId,
            AddTagFragment.Companion.firstGroupingKey() to firstGrouping,
            AddTagFragment.Companion.secondGroupingKey() to secondGrouping,
        )
    return this
}

/**
 * The id is stored as a Long under "selectedItem".
 */
fun EditTagFragment.withSelectedItem(selectedItemId: Long): EditTagFragment {
    arguments = bundleOf("selectedItem" to selectedItemId)
    return this
}

/**
 * A null qrData is stored as a null value under "QrData".
 */
fun QrFragment.withQrData(qrData: String?): QrFragment {
    arguments = bundleOf("QrData" to qrData)
    return this
}
