package app.device.decode

import app.settings2.Accessory
import entity.AccessoryEntity

object AccessoryMapper {

    /**
     * Any field added here must also be mapped in toAccessory so a round trip keeps every value.
     */
    fun toEntity(accessory: Accessory): AccessoryEntity {
        return with(accessory) {
            AccessoryEntity(
                id = id,
                type = type,
                isReady = isReady,
                isConnected = isConnected,
                isEnabled = isEnabled,
                name = name,
            )
        }
    }

    fun toAccessory(accessoryEntity: AccessoryEntity): Accessory {
        return with(accessoryEntity) {
            Accessory(
                id = id,
                type = type,
                isReady = isReady,
                isConnected = isConnected,
                isEnabled = isEnabled,
                name = name,
            )
        }
    }
}
