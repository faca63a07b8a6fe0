/*
 * Immutable row describing one scanned accessory, its name and its connection state.
 */
package app.accessory

data class AccessoryScanItem(
    val scanId: Int,
    val accessoryName: String,
    val state: ConnectionState,
) {
    enum class ConnectionState {
        AVAILABLE,
        CONNECTED,
        CONNECTING
    }
}
