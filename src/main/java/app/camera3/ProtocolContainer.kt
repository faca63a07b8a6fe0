package app.camera3

import app.settings2.ResourceKey

/**
 * Base class for containers; holds the container's resource key type.
 */
abstract class ProtocolContainer(open val type: ResourceKey) {
}
