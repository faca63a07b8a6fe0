/*
 * Describes a connected device by its name, address, bond status, connection state, model, serial
 * number and firmware, any of which may be absent.
 */
package app.connection

interface Connection {

    val name: String?
    fun getAddress(): String?
    fun isBonded(): Boolean
    fun getConnectionStatus(): State
    fun getModelName() : String?
    fun getSerialNumber(): String?
    fun getFirmwareVersion(): String?

    enum class State {
        CONNECTED, DISCONNECTED, CONNECTING, SERVICE_DISCOVERY, INITIALIZING, DISCONNECTING
    }

}
