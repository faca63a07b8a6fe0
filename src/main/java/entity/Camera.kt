package entity

/**
 * A saved unit, one row of the Unleasheds table keyed by its address. The columns keep their old
 * names: autoConnect is stored in isEntagged, enabled in isActive, firmware in firmwareVersion,
 * lastConnectionTime in shutterOpenTimestamp, currentIndex in longExposureDuration and features
 * in enabledFeatures.
 */
data class Camera(
    val address: String,
    val serialNumber: String,
    val name: String? = null,
    val autoConnect: Boolean = false,
    val enabled: Boolean = false,
    val model: String? = null,
    val firmware: String? = null,
    val accessories: List<AccessoryEntity> = emptyList(),
    val lastConnectionTime: Long = 0,
    val currentIndex: Int = 0,
    val features: List<Int> = emptyList(),
)
