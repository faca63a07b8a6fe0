/*
 * Turns the scanner flag characteristic into an AccessoryScanContainer: any nonzero first value
 * means true, and zero means false.
 */
package app.device.decode

import app.camera3.AccessoryScanContainer
import app.settings2.ResourceKey.ScannerKey
import bluetooth.CharacteristicData

object FlagCharacteristicParser : BaseCharacteristicParser<ScannerKey, AccessoryScanContainer>() {

    override fun createCharacteristic(
        type: ScannerKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): AccessoryScanContainer {
        require(type == AccessoryScanContainer.getType())
        // An empty payload throws IndexOutOfBoundsException, and values after the first are
        // ignored.
        return toIntList(characteristic, skipHeader)[0].let { value ->
            AccessoryScanContainer(value != 0)
        }
    }

}
