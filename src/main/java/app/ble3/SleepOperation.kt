/*
 * An operation that issues no GATT call: execute returns false, so it is never retried, and it
 * passes a 60000 timeout instead of the default 15000. It equals any other SleepOperation for the
 * same device address.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import app.unleashed.Unleashed

class SleepOperation(unleashed: Unleashed, device: BluetoothDevice) : GattOperation(unleashed, device, 60000) {


    companion object {

    }

    override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
        return false
    }

    override fun equals(other: Any?): Boolean {
        return if (!super.equals(other)) false else other is SleepOperation
    }

    override val isActive: Boolean
        get() = false

    override fun toString(): String {
        return SleepOperation::class.java.simpleName + ": " + unleashed.getModelAndName()
    }

}
