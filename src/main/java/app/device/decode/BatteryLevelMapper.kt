package app.device.decode

import android.text.SpannableString
import app.camera.encoding.UiValue
import app.camera3.CameraBatteryContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import camera.settings.PropertyNames
import table.EncodingTableManager

/**
 * Camera battery level: the first value is a coded level, shown through the key's table
 * collection ("batteryLevel").
 */
class BatteryLevelMapper(
    private val tableManager: EncodingTableManager,
) : BaseCharacteristicParser<ResourceKey.CameraStatusKey, CameraBatteryContainer>() {

    /**
     * A null level (not known yet) gives an empty text with code -1.
     */
    fun createBatteryValue(level: Int?): CameraBatteryContainer {
        val value = level?.let { code ->
            PropertyNames.nameOf(CameraBatteryContainer.getBatteryType())
                ?.let { tableManager.findValueOrDefault(it, code) }
                ?: UiValue(code.toString(), code, "text")
        } ?: UiValue("", -1, "text")
        return CameraBatteryContainer(value, SpannableString(value.user))
    }

    override fun createCharacteristic(
        containerType: ResourceKey.CameraStatusKey,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): CameraBatteryContainer {
        require(containerType == CameraBatteryContainer.getBatteryType())
        // An empty characteristic throws IndexOutOfBoundsException.
        return createBatteryValue(toIntList(characteristic, skipHeader)[0])
    }
}
