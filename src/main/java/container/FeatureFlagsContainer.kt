package container

import app.camera3.ProtocolContainer
import app.settings2.ResourceKey

/**
 * The unit's feature flags as received, one unsigned byte a value.
 */
class FeatureFlagsContainer(val flags: List<Int>) : ProtocolContainer(containerType) {
    companion object {
        val containerType: ResourceKey = ResourceKey.DeviceInfoKey.FeatureFlags
    }
}
