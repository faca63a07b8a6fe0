/*
 * Asks the platform to refresh the connection's cached GATT data and then restart service
 * discovery. execute looks up a public no-argument method named refresh on the BluetoothGatt
 * object by reflection and invokes it. The callback runs only when refresh returns true, and
 * discoverServices is then called whatever the refresh result was. Any exception is logged and
 * passed to the logging callback, and execute returns false on every path, so a refresh is never
 * retried.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import app.unleashed.Unleashed
import app.logging.Logger
import java.lang.reflect.Method

class RefreshOperation(unleashed: Unleashed, device: BluetoothDevice, private val callback: () -> Unit) : GattOperation(unleashed, device) {

    private fun invokeBooleanMethod(method: Method, gatt: BluetoothGatt): Boolean {
        val result = method.invoke(gatt) as Boolean
        return if (result) {
            callback()
            result
        } else result
    }

    override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
        try {
            val refreshMethod = gatt.javaClass.getMethod("refresh")
            val result = if (refreshMethod != null) {
                invokeBooleanMethod(refreshMethod, gatt)
            } else {
                // This branch looks up refresh by invoking Class.getDeclaredMethod reflectively on
                // BluetoothGatt, and yields false when that lookup gives null.
                val getDeclaredMethod = Class::class.java.getDeclaredMethod("getDeclaredMethod", String::class.java, arrayOfNulls<Class<*>>(0).javaClass)
                val localRefreshMethod = getDeclaredMethod?.invoke(BluetoothGatt::class.java, "refresh") as Method?
                localRefreshMethod?.run { invokeBooleanMethod(localRefreshMethod, gatt) } ?: false
            }
            val discovering = gatt.discoverServices()
            Logger.info("${device.address}: refreshing $result discovering $discovering")
        } catch (e: Exception) {
            Logger.error("An exception occurred while refreshing device " + device.address + ": " + e.localizedMessage)
            logExceptionToCrashlytics(e)
        }
        return false
    }

    override fun equals(other: Any?): Boolean {
        return if (!super.equals(other)) false else other is RefreshOperation
    }

    override val isActive: Boolean
        get() = false

    override fun toString(): String {
        return RefreshOperation::class.java.simpleName + ": " + unleashed.getModelAndName()
    }
}
