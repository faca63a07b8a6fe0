package app.cache

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okio.FileSystem
import okio.Path
import java.io.IOException

/**
 * Least-recently-used cache of files under [directory], bounded by [maxSize] bytes. Each entry
 * has [valueCount] files named "<key>.<index>". An edit writes "<key>.<index>.tmp" files, which
 * replace the entry's files when it is committed (Editor.snapshot) and are deleted when it is
 * aborted. Entries left on disk by an earlier run are read back on first use, least recently
 * written first; a different [appVersion] than the one stored in the directory clears it.
 * Eviction of least-recently-used entries runs on [dispatcher] after each commit; entries that
 * are open in a snapshot or an edit are kept until they are closed.
 */
class DiskLruCache(
    private val fileSystem: FileSystem,
    private val directory: Path,
    private val appVersion: Int,
    private val valueCount: Int,
    private val maxSize: Long,
    dispatcher: CoroutineDispatcher,
) {
    private val lock = Any()
    private val entries = LinkedHashMap<String, Entry>(0, 0.75f, true)
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private var size = 0L
    private var initialized = false

    private inner class Entry(val key: String) {
        val cleanFiles = List(valueCount) { directory / "$key.$it" }
        val dirtyFiles = List(valueCount) { directory / "$key.$it.tmp" }
        var readable = false
        var readers = 0
        var editor: Editor? = null
        var removed = false
        var length = 0L
    }

    operator fun get(key: String): Snapshot? = synchronized(lock) {
        initialize()
        val entry = entries[key] ?: return null
        if (!entry.readable || entry.removed) return null
        if (entry.cleanFiles.any { !fileSystem.exists(it) }) {
            // A file was deleted behind the cache's back: the entry is gone.
            removeEntry(entry)
            return null
        }
        entry.readers++
        Snapshot(entry)
    }

    fun edit(key: String): Editor? = synchronized(lock) {
        initialize()
        val entry = entries.getOrPut(key) { Entry(key) }
        if (entry.editor != null || entry.removed) return null
        fileSystem.createDirectories(directory)
        Editor(entry).also { entry.editor = it }
    }

    private fun initialize() {
        if (initialized) return
        initialized = true
        if (!fileSystem.exists(directory)) return
        val versionFile = directory / VERSION_FILE
        val storedVersion = if (fileSystem.exists(versionFile)) {
            fileSystem.read(versionFile) { readUtf8() }.trim().toIntOrNull()
        } else {
            null
        }
        if (storedVersion != appVersion) {
            fileSystem.list(directory).forEach { fileSystem.deleteRecursively(it) }
            fileSystem.write(versionFile) { writeUtf8(appVersion.toString()) }
            return
        }
        val found = HashMap<String, Entry>()
        for (file in fileSystem.list(directory)) {
            val name = file.name
            if (name == VERSION_FILE) continue
            if (name.endsWith(".tmp")) {
                // Left by an edit that never completed.
                fileSystem.delete(file)
                continue
            }
            val key = name.substringBeforeLast('.', "")
            if (key.isNotEmpty()) found.getOrPut(key) { Entry(key) }
        }
        found.values
            .filter { entry -> entry.cleanFiles.all { fileSystem.exists(it) } }
            .sortedBy { entry -> entry.cleanFiles.maxOf { fileSystem.metadata(it).lastModifiedAtMillis ?: 0L } }
            .forEach { entry ->
                entry.readable = true
                entry.length = entry.cleanFiles.sumOf { fileSystem.metadata(it).size ?: 0L }
                size += entry.length
                entries[entry.key] = entry
            }
        found.values.filter { !it.readable }.forEach { entry -> entry.cleanFiles.forEach { fileSystem.delete(it) } }
        scope.launch { trimToSize() }
    }

    private fun completeEdit(editor: Editor, success: Boolean) {
        val entry = editor.entry
        check(entry.editor == editor) { "edit already completed" }
        if (success && !entry.removed && entry.dirtyFiles.all { fileSystem.exists(it) }) {
            for (i in 0 until valueCount) {
                fileSystem.atomicMove(entry.dirtyFiles[i], entry.cleanFiles[i])
            }
            val newLength = entry.cleanFiles.sumOf { fileSystem.metadata(it).size ?: 0L }
            size += newLength - entry.length
            entry.length = newLength
            entry.readable = true
        } else {
            entry.dirtyFiles.forEach { fileSystem.delete(it) }
        }
        entry.editor = null
        if (entry.removed || !entry.readable) removeEntry(entry)
        if (size > maxSize) scope.launch { trimToSize() }
    }

    private fun removeEntry(entry: Entry) {
        entry.removed = true
        // Files of an entry that is open are deleted when its last snapshot or edit closes.
        if (entry.readers > 0 || entry.editor != null) return
        entry.cleanFiles.forEach { fileSystem.delete(it) }
        entry.dirtyFiles.forEach { fileSystem.delete(it) }
        size -= entry.length
        entry.length = 0
        entries.remove(entry.key)
    }

    private fun trimToSize() = synchronized(lock) {
        try {
            // Iteration runs from least to most recently used.
            val iterator = entries.values.toList().iterator()
            while (size > maxSize && iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.readers == 0 && entry.editor == null) removeEntry(entry)
            }
        } catch (_: IOException) {
            // Eviction is retried after the next commit.
        }
    }

    inner class Snapshot internal constructor(private val entry: Entry) : AutoCloseable {
        private var closed = false

        fun getFile(index: Int): Path {
            check(!closed) { "snapshot is closed" }
            return entry.cleanFiles[index]
        }

        override fun close() = synchronized(lock) {
            if (closed) return
            closed = true
            entry.readers--
            if (entry.readers == 0 && entry.removed) removeEntry(entry)
        }

        /** Closes this snapshot and opens an edit of its entry. */
        fun edit(): Editor? = synchronized(lock) {
            close()
            edit(entry.key)
        }
    }

    inner class Editor internal constructor(internal val entry: Entry) {
        private var done = false

        /** The file to write value [index] to; it becomes visible on commit. */
        fun newFile(index: Int): Path {
            check(!done) { "editor is closed" }
            val file = entry.dirtyFiles[index]
            if (!fileSystem.exists(file)) fileSystem.write(file) { }
            return file
        }

        /** Commits the written files and opens a snapshot of the entry. */
        fun snapshot(): Snapshot? = synchronized(lock) {
            complete(true)
            get(entry.key)
        }

        fun abort() = synchronized(lock) { complete(false) }

        private fun complete(success: Boolean) {
            check(!done) { "editor is closed" }
            done = true
            completeEdit(this, success)
        }
    }

    private companion object {
        const val VERSION_FILE = "version"
    }
}
