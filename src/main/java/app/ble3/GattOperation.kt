/*
 * Base for queued Bluetooth GATT operations against one device: each subclass implements execute,
 * which issues one GATT call and returns true when the caller should retry it. The protected
 * lookup helpers chain service, then characteristic, then descriptor. Each helper catches any
 * exception thrown by its lookup, wraps it with the Unleashed description and the UUIDs involved,
 * prints it, hands it to the caller-supplied callback and returns null, so subclasses only have to
 * test for null. Equality starts from the device address, and subclasses add their own type and
 * UUID checks.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import app.ble.GattState
import app.unleashed.Unleashed
import java.util.UUID

abstract class GattOperation(
    val unleashed: Unleashed,
    val device: BluetoothDevice,
    val timeout: Long = 15000
) {

    companion object {

    }

    private var state: GattState? = null

    private fun getService(gatt: BluetoothGatt, uuid: UUID, logExceptionToCrashlytics: (Exception) -> Unit): BluetoothGattService? {
        return try {
            gatt.getService(uuid)
        } catch (e: Exception) {
            val ex = Exception(unleashed.getDescription() + ": getService " + uuid, e)
            ex.printStackTrace()
            logExceptionToCrashlytics(ex)
            null
        }
    }

    protected fun getCharacteristic(gatt: BluetoothGatt, serviceUuid: UUID, characteristicUuid: UUID, logExceptionToCrashlytics: (Exception) -> Unit): BluetoothGattCharacteristic? {
        // A missing or failing service returns null before the characteristic lookup runs, so a
        // single null result covers both failures.
        val service = getService(gatt, serviceUuid, logExceptionToCrashlytics) ?: return null
        return try {
            service.getCharacteristic(characteristicUuid)
        } catch (e: Exception) {
            val ex = Exception(unleashed.getDescription() + ": getCharacteristic " + characteristicUuid + " from service " + serviceUuid, e)
            ex.printStackTrace()
            logExceptionToCrashlytics(ex)
            null
        }
    }

    protected fun getDescriptor(characteristic: BluetoothGattCharacteristic, descriptorUUID: UUID, logExceptionToCrashlytics: (Exception) -> Unit): BluetoothGattDescriptor? {
        return try {
            characteristic.getDescriptor(descriptorUUID)
        } catch (e: Exception) {
            val ex = Exception(unleashed.getDescription() + ": getDescriptor " + descriptorUUID + " from service " + characteristic.uuid, e)
            ex.printStackTrace()
            logExceptionToCrashlytics(ex)
            null
        }
    }

    /**
     * Executes the operation using the given BluetoothGatt instance. Returns true if the operation
     * should be retried.
     */
    abstract fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean

    abstract val isActive: Boolean

    override fun equals(other: Any?): Boolean {
        if (other !is GattOperation) return false
        // The address comparison ignores case, so two device objects whose addresses differ only
        // in letter case count as the same target.
        return other.device.address.equals(device.address, ignoreCase = true)
    }

    override fun hashCode(): Int {
        var result = unleashed.hashCode()
        result = 31 * result + device.hashCode()
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }

}
