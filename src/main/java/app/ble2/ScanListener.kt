package app.ble2

import android.bluetooth.BluetoothDevice
import app.unleashed.Unleashed
import bluetooth.ConnectionState
import java.util.HashSet
import java.util.UUID

interface ScanListener {
    /**
     * Reports a link state change of one of the unit's devices, with the characteristics it offers.
     */
    fun onDeviceConnected(unleashed: Unleashed, device: BluetoothDevice, connectionState: ConnectionState, supportedCharacteristics: HashSet<UUID>)
}
