package app.trigger

import app.camera3.ProtocolContainer
import app.settings2.ResourceKey
import app.unleashed.Unleashed

/**
 * The unit's container of the given type as T, or null when it is missing or of another class.
 */
inline fun <reified T : ProtocolContainer> Unleashed.getContainer(containerType: ResourceKey): T? =
    getContainer(containerType) as? T
