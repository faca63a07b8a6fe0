/*
 * Decodes the EV meter status characteristic into an EvMeterContainer. The first byte, read as a
 * signed value, gives the meter reading, and the second value carries two display flag bits.
 */
package app.device.decode

import app.camera3.EvMeterContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * EV Meter
 */
object CalibrationMapper :
    BaseCharacteristicParser<ResourceKey.CameraStatusKey, EvMeterContainer>() {
    override fun createCharacteristic(
        type: ResourceKey.CameraStatusKey,
        characteristic: CharacteristicData,
        extended: Boolean,
    ): EvMeterContainer {
        require(type == EvMeterContainer.getType())
        // The minimum size depends on extended: three bytes when it is set, two otherwise.
        require(characteristic.data.size >= if (extended) 3 else 2)

        // A signed count of sixth stops: a first byte of 60 gives 10.0, and 0xEE gives -3.0.
        val evMeter = characteristic.toByteArray(extended)[0] / 6f
        val flag = characteristic.toIntList(extended)[1]
        // Bit 0 sets blinking and bit 1 sets visible, and higher bits are ignored. For example, a
        // flag of 3 makes both true.
        val blinking = (flag and 0x01) != 0
        val visible = (flag and 0x02) != 0
        return EvMeterContainer(evMeter = evMeter, isVisible = visible, isBlinking = blinking)
    }
}
