package app.ble2

import android.bluetooth.BluetoothDevice
import app.unleashed.Unleashed
import bluetooth.ConnectionState
import java.util.HashSet
import java.util.UUID

interface ScanListener {
    /**
     * Unlike the other listeners, unleashed is non-null here.
     */
    fun onConnectionStateChanged(unleashed: Unleashed, device: BluetoothDevice, connectionState: ConnectionState, supportedCharacteristics: HashSet<UUID>)
}
