/*
 * Carries an EV meter reading with visibility and blinking flags, typed CameraStatusKey.EvMeter.
 */
package app.camera3

import app.settings2.ResourceKey

data class EvMeterContainer(val evMeter: Float, val isVisible: Boolean, val isBlinking: Boolean) : ProtocolContainer(EvMeterContainer.getType())
{
    companion object {
        fun getType(): ResourceKey {
            return ResourceKey.CameraStatusKey.EvMeter
        }
    }
}
