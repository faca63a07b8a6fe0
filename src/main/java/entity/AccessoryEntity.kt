/*
 * Immutable accessory record: id, type, name and ready, connected and enabled flags.
 */
package entity

data class AccessoryEntity(
    val id: Int,
    val type: Int,
    val isReady: Boolean,
    val isConnected: Boolean,
    val isEnabled: Boolean,
    val name: String
)
