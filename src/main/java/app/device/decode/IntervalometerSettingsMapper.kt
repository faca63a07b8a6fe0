/*
 * Turns the intervalometer settings characteristic into a container, either new from a read
 * (createCharacteristic) or merged into a stored container on a write (decodeSettings). Both paths
 * share toValues to split the values into the three fields.
 */
package app.device.decode

import app.camera3.IntervalometerSettingsContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * Intervalometer settings: three big-endian unsigned 4-byte fields, the number of shots, the
 * interval and the hold time (both in milliseconds).
 */
object IntervalometerSettingsMapper :
    BaseCharacteristicParser<ResourceKey.RampStatusKey, IntervalometerSettingsContainer>() {

    private fun toValues(ints: List<Int>): Triple<Long, Long, Long> {
        // Fewer than twelve values throws IllegalArgumentException; any values after the twelfth
        // are ignored.
        require(ints.size >= 12)
        return Triple(
            toUnsignedLong(ints.subList(0, 4)),
            toUnsignedLong(ints.subList(4, 8)),
            toUnsignedLong(ints.subList(8, 12)),
        )
    }

    override fun createCharacteristic(
        containerType: ResourceKey.RampStatusKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): IntervalometerSettingsContainer {
        // A key other than the settings type throws IllegalArgumentException.
        require(containerType == IntervalometerSettingsContainer.getType())
        val (shots, interval, hold) = toValues(toIntList(characteristic, skipHeader))
        return IntervalometerSettingsContainer(shots, interval, hold)
    }

    /**
     * Applies a settings write (same layout) to the stored container.
     */
    fun decodeSettings(
        container: IntervalometerSettingsContainer,
        characteristic: CharacteristicData,
    ): IntervalometerSettingsContainer {
        // createCharacteristic is told whether to skip the header, but a write works this out from
        // the characteristic's own type and identifier.
        val skipHeader = BleCharacteristicResolver.resolveTypeAndIdentifier(characteristic).second
        val (shots, interval, hold) = toValues(toIntList(characteristic, skipHeader))
        // copy keeps every other field of the stored container and replaces only these three
        // values.
        return container.copy(numberOfShots = shots, intervalMs = interval, holdTimeMs = hold)
    }
}
