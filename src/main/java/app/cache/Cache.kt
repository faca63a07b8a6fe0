package app.cache

import okio.FileSystem
import okio.Path
import java.io.Closeable

/**
 * A file cache: each key holds a metadata file and a data file. Read an entry through a
 * [Snapshot]; write one through an [Editor], whose snapshot() publishes the written files.
 */
interface Cache {
    val fileSystem: FileSystem

    /** The entry's files, or null when the key has no complete entry. Close the snapshot after use. */
    operator fun get(key: String): Snapshot?

    /** Starts writing the entry, or null when another edit of the key is in progress. */
    fun edit(key: String): Editor?

    interface Snapshot : Closeable {
        fun metadata(): Path
        fun data(): Path

        /** Closes this snapshot and starts an edit of the same entry (null as for [Cache.edit]). */
        fun edit(): Editor?
        override fun close()
    }

    interface Editor {
        fun metadata(): Path
        fun data(): Path

        /** Publishes the written files and returns a snapshot of the entry; null if that fails. */
        fun snapshot(): Snapshot?
        fun abort()
    }
}
