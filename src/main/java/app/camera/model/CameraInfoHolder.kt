/*
 * Holds per-camera display state: connection state, name, download size choices and the current
 * choice, a sync flag and a gallery feature flag. A secondary constructor and a three-argument
 * copy take differently named parameters and map them onto the primary fields. Equality and hash
 * use only the camera key.
 */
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
     * Equality ignores every field but camera, so two holders for the same camera with different
     * connection or sync state are equal and collapse to one entry in sets or map keys.
     */
    override fun equals(other: Any?): Boolean =
        other is CameraInfoHolder && other.camera == camera

    override fun hashCode(): Int = camera.hashCode()

    override fun toString(): String = "CameraInfoHolder(camera=$camera," +
            " unleashed=$unleashed," +
            " connectionState=$connectionState," +
            " name=$name," +
            " defaultDownloadSizeOptions=$defaultDownloadSizeOptions," +
            " currentDefaultDownloadSize=$currentDefaultDownloadSize," +
            " isSyncing=$syncing," +
            " isGalleryFeatureEnabled=$galleryFeatureEnabled" +
            ")"

    /**
     * The gallery helpers' form: name is the camera key, model the camera model shown,
     * displayPromptState the sync flag, availableMenuItems and currentMenuItem the download sizes.
     */
    constructor(
        name: String,
        model: String,
        unleashed: Unleashed?,
        connectionState: ConnectionState,
        displayPromptState: Boolean,
        availableMenuItems: List<DropdownMenuItem>,
        currentMenuItem: Int,
        hasFeature: Boolean
    ) : this(name, unleashed, connectionState, model, availableMenuItems, currentMenuItem, displayPromptState, hasFeature)

    val cameraName: String
        get() = camera

    /** Copy with a new connection state, camera model or gallery feature flag. */
    fun copy(
        connectionState: ConnectionState = this.connectionState,
        model: String = name,
        hasFeature: Boolean = galleryFeatureEnabled
    ): CameraInfoHolder = copy(camera, unleashed, connectionState, model, defaultDownloadSizeOptions,
        currentDefaultDownloadSize, syncing, hasFeature)

    /**
     * These accessors repeat properties under other names: timeOptions returns the download size
     * options and show returns the gallery feature flag.
     */
    fun cameraName(): String = camera
    fun status(): ConnectionState = connectionState
    fun displayName(): String = name
    fun isSyncing(): Boolean = syncing
    fun timeOptions(): List<DropdownMenuItem> = defaultDownloadSizeOptions
    fun show(): Boolean = galleryFeatureEnabled
}
