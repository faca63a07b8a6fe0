package app.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * Hears each named scan result with the serial from its manufacturer data; isAuto and isLegacy
 * tell which of the flavours' services it advertises.
 */
interface ScanResultListener {
    fun onDeviceFound(device: BluetoothDevice?, serial: String, isAuto: Boolean, isLegacy: Boolean)
}
