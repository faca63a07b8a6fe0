/*
 * Subscribes to or unsubscribes from one characteristic by setting the local notification flag and
 * then writing a value to its descriptor. execute resolves the characteristic and the descriptor
 * and returns false, with no retry, if either is missing. deliverResult forwards a status,
 * together with the service and characteristic UUIDs, to the optional listener. isActive is always
 * false for this operation.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import app.ble2.CharacteristicListener
import app.unleashed.Unleashed
import app.logging.Logger
import java.util.UUID

/**
 * Turns the characteristic subscription on or off locally, then writes the given descriptor.
 * enable defaults to true. listener, if given, hears the result of the descriptor write.
 */
class SetNotificationOperation(
    unleashed: Unleashed,
    device: BluetoothDevice,
    private val serviceUuid: UUID,
    val characteristicUuid: UUID,
    private val descriptorUuid: UUID,
    private val enable: Boolean = true,
    private val listener: CharacteristicListener? = null,
) : GattOperation(unleashed, device) {

    /**
     * With no listener, the status is dropped.
     */
    fun deliverResult(status: Int) {
        listener?.onNotificationState(unleashed, serviceUuid, characteristicUuid, status)
    }


    override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
        val characteristic = getCharacteristic(gatt, serviceUuid, characteristicUuid, logExceptionToCrashlytics) ?: return false
        val descriptor = getDescriptor(characteristic, descriptorUuid, logExceptionToCrashlytics) ?: return false

        try {
            // The local flag is set before the descriptor write. If this call throws, the write is
            // skipped and no retry is asked for.
            gatt.setCharacteristicNotification(characteristic, enable)
        } catch (e: Exception) {
            val ex = Exception(unleashed.getDescription() + ": Set notification returned error for " + characteristicUuid, e)
            ex.printStackTrace()
            logExceptionToCrashlytics(ex)
            return false
        }

        try {
            // Pauses the calling thread for 100 ms between the two steps. An interrupt only prints
            // its trace, and the write still goes ahead.
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return try {
            // When enable is true this writes the indication-enable value; when it is false it
            // writes the notification-disable value.
            descriptor.value = if (enable) BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            val result = gatt.writeDescriptor(descriptor)
            if (!result) Logger.error(unleashed.getDescription() + ": Write descriptor returned false for " + descriptorUuid + " in " + characteristicUuid)
            // A false return from writeDescriptor asks for a retry.
            !result
        } catch (e: Exception) {
            val ex = Exception(unleashed.getDescription() + ": Write descriptor returned error for " + descriptorUuid + " in " + characteristicUuid, e)
            ex.printStackTrace()
            logExceptionToCrashlytics(ex)
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        // enable and listener are not compared, so enabling and disabling the same descriptor on
        // one device count as equal.
        return if (other !is SetNotificationOperation || !super.equals(other)) false else other.serviceUuid == serviceUuid && other.characteristicUuid == characteristicUuid && other.descriptorUuid == descriptorUuid
    }

    override val isActive: Boolean
        get() = false

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + serviceUuid.hashCode()
        result = 31 * result + characteristicUuid.hashCode()
        result = 31 * result + descriptorUuid.hashCode()
        return result
    }

    override fun toString(): String {
        return SetNotificationOperation::class.java.simpleName + ": " + descriptorUuid + " in " + characteristicUuid
    }
}
