/*
 * Protocol container holding accessories mapped by integer key, typed as ScannerKey.State through
 * its companion's getType.
 */
package app.camera3

import app.settings2.Accessory
import app.settings2.ResourceKey

data class AccessoryStateContainer(val accessories: Map<Int, Accessory>) : ProtocolContainer(AccessoryStateContainer.getType())
{
    companion object {
        fun getType(): ResourceKey.ScannerKey {
            return ResourceKey.ScannerKey.State
        }
    }
}
