package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseStubDir
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Stand-in for Cloud Firestore, which has no build here: a document is the JSON object in
 * firestore/<collection>/<document>.json under FirebaseStubDir (see there). Only reads, and only
 * the members the app calls.
 */
class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(File(FirebaseStubDir.folder("firestore"), collectionPath))

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

/** Stand-in for Firestore's CollectionReference: the folder holding the documents. */
class CollectionReference internal constructor(private val folder: File) {
    fun document(documentPath: String): DocumentReference = DocumentReference(File(folder, "$documentPath.json"))
}

/**
 * Stand-in for Firestore's DocumentReference. get() reads the file at once; a missing file is a
 * document that does not exist (data null), an unreadable one a failed task.
 */
class DocumentReference internal constructor(private val file: File) {
    fun get(): Task<DocumentSnapshot> =
        try {
            val data: Map<String, Any>? = if (file.isFile) {
                Gson().fromJson(file.readText(), object : TypeToken<Map<String, Any>>() {}.type)
            } else null
            Tasks.forResult(DocumentSnapshot(data))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
}

/** Stand-in for Firestore's DocumentSnapshot: the document's fields, null when it does not exist. */
class DocumentSnapshot internal constructor(val data: Map<String, Any>?)
