package app.settings2

/**
 * An accessory known to a device. The device's accessory state reports its type and the imager,
 * aimer and light flags; the stored form (entity.AccessoryEntity) keeps the type, the ready,
 * connected and enabled flags and the name. Fields a source does not carry keep their defaults.
 */
data class Accessory(
    val id: Int,
    val type: Int,
    val isReady: Boolean = false,
    val isConnected: Boolean = false,
    val isEnabled: Boolean = false,
    val name: String = "",
    val hasImager: Boolean = false,
    val hasAimer: Boolean = false,
    val hasLight: Boolean = false,
)
