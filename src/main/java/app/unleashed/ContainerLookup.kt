package app.unleashed

import app.camera3.ProtocolContainer
import app.settings2.ResourceKey

/**
 * The container of the given type, or null when the unit has none or holds it as another class.
 */
inline fun <reified T : ProtocolContainer> Unleashed.getContainer(containerType: ResourceKey): T? =
    getContainer(containerType) as? T
