package app.device.decode

import app.camera3.BootloaderStmProgressContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * STM copy progress during a firmware update: the first value is the progress, and a nonzero
 * second value flags a failed copy.
 */
object ToggleSettingMapper : BaseCharacteristicParser<ResourceKey.DfuKey, BootloaderStmProgressContainer>() {

    override fun createCharacteristic(
        containerType: ResourceKey.DfuKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): BootloaderStmProgressContainer {
        require(containerType == BootloaderStmProgressContainer.getStmProgressType())
        val ints = toIntList(characteristic, skipHeader)
        return BootloaderStmProgressContainer(ints[0], ints[1] != 0)
    }
}
