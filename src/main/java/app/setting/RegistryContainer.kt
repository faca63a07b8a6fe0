/*
 * Base class for registry payloads, in which every subclass passes ScannerKey.Register to
 * ProtocolContainer.
 */
package app.setting

import app.camera3.ProtocolContainer
import app.settings2.ResourceKey

abstract class RegistryContainer : ProtocolContainer(register) {
    companion object {
        val register: ResourceKey = ResourceKey.ScannerKey.Register
    }
}
