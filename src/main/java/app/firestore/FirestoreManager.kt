/*
 * Reads asset version records from Firestore and turns them into Kotlin values. getDocument turns
 * the callback-based get() into a suspend call that resumes with the document's field map or fails
 * with IllegalStateException. Both public methods fetch fixed documents from the latest_assets
 * collection and cast named fields to String.
 */
package app.firestore

import app.firmware.FirmwareVersion
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class FirestoreManager {
    private val firestore: FirebaseFirestore = Firebase.firestore

    private suspend fun getDocument(collection: String, document: String): Map<String, Any> {

        return withContext(Dispatchers.IO) {
                // Whichever listener runs resumes the continuation; a cancelled caller stops
                // waiting, but nothing here withdraws the get() request.
                suspendCancellableCoroutine { cancellableContinuation ->
                    firestore.collection(collection)
                        .document(document)
                        .get()
                        .addOnSuccessListener { snapShot: DocumentSnapshot ->
                            val data: Map<String, Any>? =
                                snapShot.data
                            // A document that does not exist has null data, so the caller gets an
                            // exception rather than an empty map.
                            if (data != null) {
                                cancellableContinuation.resume(data)
                            } else {
                                cancellableContinuation.resumeWithException(
                                    IllegalStateException(
                                        "Firestore get document $document return null result"
                                    )
                                )
                            }
                        }
                        .addOnFailureListener { throwable: Exception ->
                            cancellableContinuation.resumeWithException(
                                IllegalStateException(
                                    "Firestore get document $document request failed",
                                    throwable
                                )
                            )
                        }
                }
            }

    }

    suspend fun getLatestFirmwareVersion(): FirmwareVersion {
        return withContext(Dispatchers.IO) {
                this@FirestoreManager.getDocument(
                    collection = "latest_assets",
                    document = "fw"
                ).let {
                    // Each cast throws if its field is absent or not a String, so one malformed
                    // field fails the whole call.
                    FirmwareVersion(
                        bootloaderVersion = it["bootloader_version"] as String,
                        stmVersion = it["stm_version"] as String,
                        nordicVersion = it["nordic_version"] as String,
                        transitionBootloaderVersion = it["transition_bootloader_version"] as String
                    )
                }
            }

    }

    suspend fun getLatestWr1TableVersion(): String {
        return withContext(Dispatchers.IO) {
                // The same casting rule applies: a missing or non-string wr1_json_version field
                // throws.
                this@FirestoreManager.getDocument(
                    collection = "latest_assets",
                    document = "wr1",
                )["wr1_json_version"] as String
            }

    }

    companion object
}
