/*
 * Requests a read of one descriptor, found through its service and characteristic. execute
 * resolves the descriptor with the inherited lookups and marks the operation inactive when any
 * step of that chain yields null. Otherwise it starts the read and returns true, asking for a
 * retry, when the read call reports false. Equality and hashing include all three UUIDs, so reads
 * of different descriptors on one characteristic stay distinct.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import app.unleashed.Unleashed
import app.logging.Logger
import java.util.UUID

class ReadDescriptorOperation(
    unleashed: Unleashed,
    device: BluetoothDevice,
    private val serviceUuid: UUID,
    private val characteristicUuid: UUID,
    private val descriptorUuid: UUID,
) : GattOperation(unleashed, device) {

    private var active = true


    override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
        // run passes the characteristic as this, so getDescriptor is only reached when the
        // characteristic was found; either failure leaves descriptor null.
        val descriptor = getCharacteristic(gatt, serviceUuid, characteristicUuid, logExceptionToCrashlytics)?.run {
            getDescriptor(this, descriptorUuid, logExceptionToCrashlytics)
        }

        if (descriptor == null) {
            active = false
            return false
        }
        return try {
            val result = gatt.readDescriptor(descriptor)
            if (!result) Logger.error(unleashed.getDescription() + ": Read descriptor returned false for " + descriptorUuid + " in " + characteristicUuid)
            !result
        } catch (e: Exception) {
            val ex = Exception(unleashed.getDescription() + ": Read descriptor returned error for " + descriptorUuid + " in " + characteristicUuid, e)
            ex.printStackTrace()
            logExceptionToCrashlytics(ex)
            // An exception here leaves active unchanged and asks for no retry.
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is ReadDescriptorOperation || !super.equals(other)) false else other.serviceUuid == serviceUuid && other.characteristicUuid == characteristicUuid && other.descriptorUuid == descriptorUuid
    }

    override val isActive: Boolean
        get() = active

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + serviceUuid.hashCode()
        result = 31 * result + characteristicUuid.hashCode()
        result = 31 * result + descriptorUuid.hashCode()
        return result
    }

    fun deliverResult(descriptor: BluetoothGattDescriptor) {
    }

    override fun toString(): String {
        return ReadDescriptorOperation::class.java.simpleName + ": " + descriptorUuid + " in " + characteristicUuid
    }
}
