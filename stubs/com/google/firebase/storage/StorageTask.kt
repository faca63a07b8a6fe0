package com.google.firebase.storage

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Stand-in for Firebase Storage's StorageTask: the work has already run when the task is
 * returned, so a listener added later is called at once with its outcome. Cancelling a finished
 * task does nothing and returns false, as in Firebase.
 */
class StorageTask<T> private constructor(private val result: T?, private val exception: Exception?) {

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): StorageTask<T> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): StorageTask<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    fun cancel(): Boolean = false

    internal companion object {
        fun <T> run(work: () -> T): StorageTask<T> =
            try {
                StorageTask(work(), null)
            } catch (e: Exception) {
                StorageTask(null, StorageException(e))
            }
    }
}

/** The failure a StorageTask reports, with the cause that made the transfer fail. */
class StorageException internal constructor(cause: Exception) : Exception(cause.message, cause)
