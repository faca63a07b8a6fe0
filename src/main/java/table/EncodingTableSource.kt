package table

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the encoding table and the call-to-action entries shipped in the app's assets. */
class EncodingTableSource(private val context: Context) : EncodingTableManager.Source {
    override suspend fun readTable(): String = read("table/encoding_table.json")

    override suspend fun readCallToActions(): String = read("table/call_to_actions.json")

    private suspend fun read(path: String) = withContext(Dispatchers.IO) {
        context.assets.open(path).bufferedReader().use { it.readText() }
    }
}
