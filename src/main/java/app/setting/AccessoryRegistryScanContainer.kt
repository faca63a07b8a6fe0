/*
 * Registry payload that describes one scanned item by its id, type and name.
 */
package app.setting

data class AccessoryRegistryScanContainer(
        val scanItemId: Int,
        val itemType: Int,
        val name: String
) : RegistryContainer()
