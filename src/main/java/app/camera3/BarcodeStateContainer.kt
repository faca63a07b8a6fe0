/*
 * Protocol container for barcode status under DataKey.Status, bundling permissions with a timeout
 * and a maximum length.
 */
package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey

data class BarcodeStateContainer(val permissions: Permissions, val timeout: Int, val maxLength: Int) : ProtocolContainer(BarcodeStateContainer.getType()) {
    companion object {
        fun getType(): ResourceKey {
            return ResourceKey.DataKey.Status
        }
    }
}
