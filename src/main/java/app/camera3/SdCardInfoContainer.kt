/*
 * Wraps an integer SD card availability code under CameraStatusKey.SdCardInfo.
 */
package app.camera3

import app.settings2.ResourceKey

data class SdCardInfoContainer(val availability: Int) : ProtocolContainer(SdCardInfoContainer.getType()) {
    companion object {
        fun getType(): ResourceKey {
            return ResourceKey.CameraStatusKey.SdCardInfo
        }
    }
}
