/*
 * Builds an EncodingTableManager from a fixed JSON string through an anonymous Source and blocks
 * until its suspend initialize finishes, so callers get a loaded manager.
 */
package table

import kotlinx.coroutines.runBlocking

/**
 * A small conversion table in the JSON form the app loads, loaded into an EncodingTableManager.
 */
object TestTable {

    /**
     * Code 28 carries the constant BluetoothDisconnected and an errorType meta entry of Warning.
     * The constants section maps the same name back to 28 for findKeyForConstant. The other tables
     * and the empty constant groups only fill out the shape the loader reads.
     */
    private const val TABLE = """
    {
      "version": {"major": 3, "minor": 1},
      "table": {
        "errorCode": {"values": {
          "28": {"constant": "BluetoothDisconnected",
                 "meta": [{"key": "errorType", "value": "Warning"}],
                 "default": {"type": "text", "localizedString": {"default": "Bluetooth disconnected", "alternatives": {}}}}
        }},
        "cameraModelCanon": {"values": {
          "52": {"default": {"type": "text", "localizedString": {"default": "EOS R5", "alternatives": {}}}}
        }},
        "batteryLevel": {"values": {
          "3": {"default": {"type": "text", "localizedString": {"default": "75%", "alternatives": {}}}}
        }}
      },
      "constants": {
        "exposureCompensation": {},
        "errorCode": {"BluetoothDisconnected": 28},
        "TimeLapseArrows": {}
      }
    }
    """

    fun load(): EncodingTableManager {
        val manager = EncodingTableManager(object : EncodingTableManager.Source {
            override suspend fun readTable() = TABLE
            // An empty JSON array, so the manager loads no call-to-action entries.
            override suspend fun readCallToActions() = "[]"
        })
        // runBlocking holds the caller until initialize has read both sources.
        runBlocking { manager.initialize() }
        return manager
    }
}
