/*
 * Writes a fixed byte array to one characteristic. execute resolves the characteristic, copies the
 * bytes into its value, starts the write and logs the outcome with the bytes in hex, at info level
 * on success and error level on failure. A false write result asks for a retry. A missing
 * characteristic or a thrown exception marks the operation inactive and asks for no retry.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import app.unleashed.Unleashed
import app.camera.settings.bytesToHexStrings
import app.logging.Logger
import java.util.UUID

class WriteCharacteristicOperation(
    unleashed: Unleashed,
    device: BluetoothDevice,
    private val serviceUuid: UUID,
    private val characteristicUuid: UUID,
    private val value: ByteArray,
) : GattOperation(unleashed, device) {

    private var active = true

    override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
        val characteristic = getCharacteristic(gatt, serviceUuid, characteristicUuid, logExceptionToCrashlytics)
        if (characteristic == null) {
            active = false
            return false
        }
        return try {
            // The bytes are set on the characteristic object before writeCharacteristic is called,
            // because that call sends whatever value the characteristic holds.
            characteristic.value = value
            val result = gatt.writeCharacteristic(characteristic)
            val message = unleashed.getDescription() + ": write " + result + " for " + value.toList().bytesToHexStrings() + " to " + characteristicUuid
            if (result) Logger.info(message) else Logger.error(message)
            !result
        } catch (e: Exception) {
            val ex = Exception(unleashed.getDescription() + ": Write error for " + characteristicUuid, e)
            ex.printStackTrace()
            logExceptionToCrashlytics(ex)
            active = false
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        // The payload is not compared, so two writes of different bytes to the same characteristic
        // on the same device are equal.
        return if (other !is WriteCharacteristicOperation || !super.equals(other)) false else other.serviceUuid == serviceUuid && other.characteristicUuid == characteristicUuid
    }

    override val isActive: Boolean
        get() = active

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + serviceUuid.hashCode()
        result = 31 * result + characteristicUuid.hashCode()
        return result
    }

    override fun toString(): String {
        return WriteCharacteristicOperation::class.java.simpleName + ": " + characteristicUuid
    }
}
