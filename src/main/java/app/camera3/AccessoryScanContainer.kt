/*
 * Protocol container carrying a single scanning flag, typed as ScannerKey.ScanState through its
 * companion.
 */
package app.camera3

import app.settings2.ResourceKey

data class AccessoryScanContainer(val isScanning: Boolean) : ProtocolContainer(AccessoryScanContainer.getType()) {
    companion object {
        fun getType(): ResourceKey.ScannerKey {
            return ResourceKey.ScannerKey.ScanState
        }
    }
}
