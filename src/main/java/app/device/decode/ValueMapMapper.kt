/*
 * Decodes the accessory state characteristic into an AccessoryStateContainer keyed by accessory
 * id. The value list is split into two-value entries and each one is parsed into an Accessory. A
 * later entry with the same id replaces an earlier one.
 */
package app.device.decode

import app.camera3.AccessoryStateContainer
import app.settings2.Accessory
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * Accessory State Value
 */
object ValueMapMapper :
    BaseCharacteristicParser<ResourceKey.ScannerKey, AccessoryStateContainer>() {
    /**
     * Bits 0 to 2 of the second value give the type, and bits 5, 6 and 7 give the imager, aimer
     * and light flags; bits 3 and 4 are not read. For example, 0xA3 yields type 3 with imager and
     * light set.
     */
    private fun parseEntry(list: List<Int>): Accessory {
        return Accessory(
            id = list[0],
            type = list[1].and(0b111), // Lowest 3 bits
            hasImager = list[1].ushr(5).and(0b1) == 0b1,
            hasAimer = list[1].ushr(6).and(0b1) == 0b1,
            hasLight = list[1].ushr(7).and(0b1) == 0b1,
        )
    }

    override fun createCharacteristic(
        type: ResourceKey.ScannerKey,
        characteristic: CharacteristicData,
        extended: Boolean,
    ): AccessoryStateContainer {
        require(type == AccessoryStateContainer.getType())
        val accessoryMap = mutableMapOf<Int, Accessory>()
        val unparsedData = characteristic.toIntList(extended)
        // Every 2 bytes describes a new accessory
        if (unparsedData.size >= 2 && unparsedData.size.rem(2).equals(0)) {
            unparsedData.chunked(2).map(::parseEntry).forEach {
                accessoryMap[it.id] = it
            }
        }
        return AccessoryStateContainer(accessoryMap)
    }
}
