package com.google.firebase.storage

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Stand-in for Firebase Storage's StorageReference: a path inside the bucket folder. Transfers
 * run at once on the calling thread; the returned task is already complete.
 */
class StorageReference internal constructor(private val bucket: File, private val location: String) {

    private val file: File get() = File(bucket, location)

    /** The full path inside the bucket, starting with "/". */
    val path: String get() = "/$location"

    /** The last segment of the path. */
    val name: String get() = location.substringAfterLast('/')

    fun child(pathString: String): StorageReference =
        StorageReference(bucket, listOf(location, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /** Copies the stored object into destinationFile; fails when the object does not exist. */
    fun getFile(destinationFile: File): StorageTask<Long> = StorageTask.run {
        if (!file.isFile) throw FileNotFoundException("Object does not exist at location $path")
        file.copyTo(destinationFile, overwrite = true).length()
    }

    /** Stores the stream's bytes under this path, replacing an earlier object. */
    fun putStream(stream: InputStream): StorageTask<Long> = StorageTask.run {
        file.parentFile?.mkdirs()
        stream.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    /** The objects directly under this path (no prefixes). */
    fun listAll(): StorageTask<ListResult> = StorageTask.run {
        ListResult(file.listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.map { child(it.name) } ?: emptyList())
    }
}
