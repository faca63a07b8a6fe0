/*
 * Adds an intervalometer mode and a paused flag to the allowed-values control data.
 */
package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey.CameraControlKey

data class CameraIntervalContainer(
    override val type: CameraControlKey,
    override val permissions: Permissions,
    override val index: Int,
    override val allowedCodedValues: List<Int>,
    val mode: Int,
    private val isPaused: Boolean
) : AllowedValuesContainer(type, permissions, index, allowedCodedValues) {

    companion object {
        val intervalometerType = CameraControlKey.Intervalometer

        const val SIZE = 8
    }

    /**
     * The flag is private, so this is its only reader; it still counts in data-class equality.
     */
    fun isPaused(): Boolean {
        return isPaused
    }
}
