/*
 * Registry payload holding an accessory's id and name under the scanner Register key.
 */
package app.setting

data class AccessoryRegisterContainer(
        val id: Int,
        val name: String
) : RegistryContainer()
