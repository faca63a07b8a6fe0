/*
 * Requests a read of one characteristic on a device and later turns the read value into a
 * CharacteristicData passed to the ConnectionListener. execute looks up the characteristic and
 * starts the read. deliverResult is called separately, with the characteristic whose value has
 * arrived, and takes the service UUID, characteristic UUID and value from that object. The active
 * flag starts true and drops to false when the lookup fails or the read call throws.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import app.ble2.ConnectionListener
import app.unleashed.Unleashed
import bluetooth.CharacteristicData
import app.logging.Logger
import java.util.UUID

class ReadCharacteristicOperation(
    unleashed: Unleashed,
    device: BluetoothDevice,
    private val serviceUuid: UUID,
    private val characteristicUuid: UUID,
    private val callback: ConnectionListener,
) : GattOperation(unleashed, device) {

    private var active = true

    override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
        val characteristic = getCharacteristic(gatt, serviceUuid, characteristicUuid, logExceptionToCrashlytics)
        if (characteristic == null) {
            active = false
            // A missing characteristic is not retried; the operation only marks itself inactive.
            return false
        }
        return try {
            val result = gatt.readCharacteristic(characteristic)
            if (!result) Logger.error(unleashed.getDescription() + ": Read returned false for " + characteristicUuid)
            // readCharacteristic returning false means the read was not started, so the inverted
            // value asks for a retry while active stays true.
            !result
        } catch (e: Exception) {
            val ex = Exception(unleashed.getDescription() + ": Read error for " + characteristicUuid, e)
            ex.printStackTrace()
            logExceptionToCrashlytics(ex)
            active = false
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        // Two reads are equal only when the device address, the service UUID and the
        // characteristic UUID all match.
        return if (other !is ReadCharacteristicOperation || !super.equals(other)) false else other.serviceUuid == serviceUuid && other.characteristicUuid == characteristicUuid
    }

    override val isActive: Boolean
        get() = active

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + serviceUuid.hashCode()
        result = 31 * result + characteristicUuid.hashCode()
        return result
    }

    fun deliverResult(unleashed: Unleashed, characteristic: BluetoothGattCharacteristic) {
        callback.onCharacteristicChanged(unleashed, CharacteristicData(characteristic.service.uuid, characteristic.uuid, characteristic.value))
    }

    override fun toString(): String {
        return ReadCharacteristicOperation::class.java.simpleName + ": " + characteristicUuid
    }
}
