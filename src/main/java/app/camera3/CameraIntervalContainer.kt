package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey.Camera

data class CameraIntervalContainer(
    override val type: Camera.Control,
    override val permissions: Permissions,
    override val currentCodedValue: Int,
    override val allowedCodedValues: List<Int>,
    val mode: Int,
    private val isPaused: Boolean
) : AllowedValuesContainer(type, permissions, currentCodedValue, allowedCodedValues) {

    companion object {
        val intervalometerType = Camera.Control.Intervalometer

        const val SIZE = 8
    }

    /**
     * The isPaused property stays private, so no isPaused() getter is generated to clash with this
     * function.
     */
    fun isPaused(): Boolean {
        return isPaused
    }
}
