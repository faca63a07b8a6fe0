/*
 * Lists the stages a device connection can be in.
 */
package bluetooth

enum class ConnectionState {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    SERVICE_DISCOVERY,
    INITIALIZING,
    DISCONNECTING
}
