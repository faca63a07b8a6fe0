package app.camera.model

import bluetooth.ConnectionState
import app.unleashed.Unleashed

data class CameraInfoHolder(
    val camera: String,
    val unleashed: Unleashed?,
    val connectionState: ConnectionState,
    val name: String,
    val defaultDownloadSizeOptions: List<DropdownMenuItem>,
    val currentDefaultDownloadSize: Int,
    val syncing: Boolean,
    val galleryFeatureEnabled: Boolean
) {
    /**
     * Equality compares camera only, so holders for one camera with a different state, name or
     * sync flag are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is CameraInfoHolder && other.camera == camera

    /**
     * The syncing and galleryFeatureEnabled fields appear under isSyncing and
     * isGalleryFeatureEnabled labels.
     */
    override fun toString(): String = "CameraInfoHolder(camera=$camera," +
            " unleashed=$unleashed," +
            " connectionState=$connectionState," +
            " name=$name," +
            " defaultDownloadSizeOptions=$defaultDownloadSizeOptions," +
            " currentDefaultDownloadSize=$currentDefaultDownloadSize," +
            " isSyncing=$syncing," +
            " isGalleryFeatureEnabled=$galleryFeatureEnabled" +
            ")"
}
