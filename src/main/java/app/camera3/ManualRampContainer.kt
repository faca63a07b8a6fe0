/*
 * Manual ramp under RampStatusKey.RampManual: a start and stop shot, an integer direction, and
 * shutter, aperture and ISO targets.
 */
package app.camera3

import app.settings2.ResourceKey

data class ManualRampContainer(val startShot: Int, val stopShot : Int, val direction: Int, val shutterSpeedTarget: Int, val apertureTarget: Int, val isoTarget:Int) : ProtocolContainer(ManualRampContainer.getType()) {
    companion object {
        fun getType(): ResourceKey {
            return ResourceKey.RampStatusKey.RampManual
        }
    }
}
