/*
 * Keeps cache entries in a DiskLruCache where each entry has two files, slot 0 for data and slot 1
 * for metadata, named by the SHA-256 hex of the UTF-8 key. get and edit hash the caller's key,
 * then wrap the returned snapshot or editor so callers see only Cache.Snapshot and Cache.Editor,
 * and each wrapper can turn into the other.
 */
package app.cache

import kotlinx.coroutines.CoroutineDispatcher as j0_2
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem as i_2
import okio.Path as k0_2

class DiskCache (
    val maxSize: Long,
    val directory: k0_2,
    override val fileSystem: i_2,
    dispatcher: j0_2
) : Cache {

    /**
     * valueCount must stay 2 because both wrappers below address file slots 0 and 1.
     */
    private val cache = DiskLruCache(
        fileSystem = fileSystem,
        directory = directory,
        appVersion = 1,
        valueCount = 2,
        maxSize = maxSize,
        dispatcher = dispatcher,
    )

    // Maps a cache key to the entry name used on disk
    private fun keyFor(key: String) = key.encodeUtf8().sha256().hex()

    override fun get(key: String): Cache.Snapshot? = cache[keyFor(key)]?.let(::Snapshot)

    override fun edit(key: String): Cache.Editor? = cache.edit(keyFor(key))?.let(::Editor)

    private class Snapshot(private val snapshot: DiskLruCache.Snapshot) : Cache.Snapshot {
        override fun metadata() = snapshot.getFile(1)
        override fun data() = snapshot.getFile(0)

        override fun edit() = snapshot.edit()?.let(::Editor)
        override fun close() = snapshot.close()
    }

    private class Editor(private val editor: DiskLruCache.Editor) : Cache.Editor {
        override fun metadata() = editor.newFile(1)
        override fun data() = editor.newFile(0)

        override fun snapshot() = editor.snapshot()?.let(::Snapshot)
        override fun abort() = editor.abort()
    }

    companion object
}
