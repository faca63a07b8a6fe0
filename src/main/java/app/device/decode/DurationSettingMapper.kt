package app.device.decode

import app.camera3.IntervalometerErrorContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * Intervalometer missed shots: three big-endian 4-byte fields, the first and last missed shot and
 * the number of missed shots.
 */
object DurationSettingMapper : BaseCharacteristicParser<ResourceKey.RampStatusKey, IntervalometerErrorContainer>() {

    override fun createCharacteristic(
        containerType: ResourceKey.RampStatusKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): IntervalometerErrorContainer {
        require(containerType == IntervalometerErrorContainer.getType())
        val ints = toIntList(characteristic, skipHeader)
        require(ints.size >= 12)
        return IntervalometerErrorContainer(
            toInt(ints.subList(0, 4)),
            toInt(ints.subList(4, 8)),
            toInt(ints.subList(8, 12)),
        )
    }
}
