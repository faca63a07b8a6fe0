package app.connection

interface Connection {

    val name: String?
    val address: String?
    val isBonded: Boolean
    val connectionState: ConnectionState
    val modelName : String?
    val serialNumber: String?

    enum class ConnectionState {
        // Link lifecycle states, from connecting through setup to teardown.
        CONNECTED, DISCONNECTED, CONNECTING, SERVICE_DISCOVERY, INITIALIZING, DISCONNECTING
    }

}
