package com.google.firebase.storage

import com.google.firebase.FirebaseStubDir

/**
 * Stand-in for Firebase Storage, which has no build here: the bucket is the folder
 * `storage` under FirebaseStubDir (see there). Only the members the app calls.
 */
class FirebaseStorage private constructor() {

    val reference: StorageReference
        get() = StorageReference(FirebaseStubDir.folder("storage"), "")

    fun getReference(location: String): StorageReference = reference.child(location)

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}
