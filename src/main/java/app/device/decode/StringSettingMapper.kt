package app.device.decode

import app.camera3.ProtocolContainer
import app.crashlytics.CrashlyticsManager
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

/**
 * Base of the mappers whose characteristic is a text (names, model and serial numbers). The bytes
 * are read as UTF-8 up to the first NUL; text that cannot be read is reported and passed on as
 * null.
 */
abstract class StringSettingMapper<K : ResourceKey, C : ProtocolContainer>(
    private val crashlyticsManager: CrashlyticsManager,
) : BaseCharacteristicParser<K, C>() {

    /**
     * The only key the mapper accepts.
     */
    abstract fun getDefaultType(): K

    abstract fun fromString(type: K, value: String?): C

    override fun createCharacteristic(
        containerType: K,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): C {
        val text = try {
            String(toByteArray(characteristic, skipHeader), Charsets.UTF_8).substringBefore('\u0000')
        } catch (e: Exception) {
            crashlyticsManager.recordException(e)
            null
        }
        return fromString(containerType, text)
    }
}
