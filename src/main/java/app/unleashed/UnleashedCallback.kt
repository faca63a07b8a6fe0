/*
 * Declares the two events a unit reports to listeners: connection state changes and containers.
 */
package app.unleashed

import bluetooth.ConnectionState
import app.camera3.ProtocolContainer

interface UnleashedCallback {
    fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState)

    /**
     * Called for the main-thread replay in addCallbackListener and from executor threads via
     * notifyCallbacks.
     */
    fun onContainerAdded(unleashed: Unleashed, container: ProtocolContainer)
}
