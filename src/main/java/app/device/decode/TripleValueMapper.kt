package app.device.decode

import app.camera3.IntervalometerStatusContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * Intervalometer status: three big-endian 4-byte fields, the shots remaining, then the first
 * shot's day and time of day (days since 2000-01-01 and milliseconds, as in EpochTimestamp).
 */
object TripleValueMapper : BaseCharacteristicParser<ResourceKey.RampStatusKey, IntervalometerStatusContainer>() {

    override fun createCharacteristic(
        containerType: ResourceKey.RampStatusKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): IntervalometerStatusContainer {
        require(containerType == IntervalometerStatusContainer.getType())
        val ints = toIntList(characteristic, skipHeader)
        require(ints.size >= 12)
        return IntervalometerStatusContainer(
            toInt(ints.subList(0, 4)),
            toInt(ints.subList(4, 8)),
            toInt(ints.subList(8, 12)),
        )
    }
}
