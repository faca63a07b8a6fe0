package app.device.decode

import app.settings2.Accessory
import entity.AccessoryEntity

object AccessoryMapper {

    /**
     * Field names differ between the two models. Any field added here must also be mapped in
     * toAccessory so a round trip keeps every value.
     */
    fun toEntity(accessory: Accessory): AccessoryEntity {
        return with(accessory) {
            AccessoryEntity(
                entityId = id,
                accessoryType = type,
                isPrepared = isReady,
                isLinked = isConnected,
                isActive = isEnabled,
                displayName = name,
            )
        }
    }

    fun toAccessory(accessoryEntity: AccessoryEntity): Accessory {
        return with(accessoryEntity) {
            Accessory(
                id = entityId,
                type = accessoryType,
                isReady = isPrepared,
                isConnected = isLinked,
                isEnabled = isActive,
                name = displayName,
            )
        }
    }
}
