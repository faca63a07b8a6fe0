/*
 * An operation that issues no GATT call and asks for no retry, carrying a 60000 timeout instead of
 * the default 15000. Equality needs only another WaitOperation for the same device address, and
 * toString adds that address.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import app.unleashed.Unleashed

class WaitOperation(unleashed: Unleashed, device: BluetoothDevice) : GattOperation(unleashed, device, 60000) {


    companion object {

    }

    override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
        return false
    }

    override fun equals(other: Any?): Boolean {
        return if (!super.equals(other)) false else other is WaitOperation
    }

    override val isActive: Boolean
        get() = false

    override fun toString(): String {
        return WaitOperation::class.java.simpleName + ": " + unleashed.getModelAndName() + "[" + device.address + "]"
    }
}
