package com.google.firebase

import android.content.Context
import java.io.File

/**
 * Not part of Firebase: the folder on this machine that the Firebase Storage, Firestore and
 * Realtime Database stand-ins serve from (and Storage uploads go to). The system property
 * `firebase.stub.dir` names it; otherwise it is "firebase" under the app's files dir.
 * Layout: storage/<path>, firestore/<collection>/<document>.json, database/<path>.json.
 */
internal object FirebaseStubDir {
    fun root(): File {
        System.getProperty("firebase.stub.dir")?.let { return File(it) }
        val app = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Context
        return File(app.filesDir, "firebase")
    }

    fun folder(name: String): File = File(root(), name)
}
