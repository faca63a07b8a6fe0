/*
 * Decodes two packed minute counts from a camera status characteristic and turns each into text of
 * hours and minutes, returned as a pair in one container.
 */
package app.device.decode

import app.camera3.CameraStatusVideoRemainingContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/** Settings container mapper for recorded time */
object TimeRangeMapper: BaseCharacteristicParser<ResourceKey.CameraStatusKey, CameraStatusVideoRemainingContainer>(){

    fun formatTimeRange(hours1: Int, minutes1: Int, hours2: Int, minutes2: Int): CameraStatusVideoRemainingContainer {
        // Numbers are joined without padding, so 1 hour and 5 minutes gives "1:5".
        val value1 = "$hours1:$minutes1"
        val value2 = "$hours2:$minutes2"

        return CameraStatusVideoRemainingContainer(value1, value2)
    }

    override fun createCharacteristic(
        type: ResourceKey.CameraStatusKey,
        characteristic: CharacteristicData,
        signed: Boolean
    ): CameraStatusVideoRemainingContainer {
        require(type == CameraStatusVideoRemainingContainer.type)

        require(characteristic.data.size >= 3)

        val dataArray = characteristic.toIntList(signed)

        // Values 0 and 1 are combined by toInt into a minute count; 125 splits into 2 hours and a
        // remainder of 5, and that remainder (seconds1) is what formatTimeRange receives as
        // minutes.
        val packedData1 = dataArray.subList(0, 2)
        val minutes1 = packedData1.toInt()
        val seconds1 = minutes1 % 60
        val hours1 = minutes1 / 60

        // The second count comes from values 2 and 3 and is split the same way.
        val packedData2 = dataArray.subList(2, 4)
        val minutes2 = packedData2.toInt()
        val seconds2 = minutes2 % 60
        val hours2 = minutes2 / 60

        return formatTimeRange(hours1, seconds1, hours2, seconds2)
    }
}
