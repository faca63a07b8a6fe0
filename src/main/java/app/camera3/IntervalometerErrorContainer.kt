/*
 * Reports missed intervalometer shots under RampStatusKey.Error: the first and last missed shot
 * plus their count.
 */
package app.camera3

import app.settings2.ResourceKey

data class IntervalometerErrorContainer(val firstShotMissed: Int, val lastShotMissed: Int, val shotMissedNum: Int) : ProtocolContainer(IntervalometerErrorContainer.getType()) {
    companion object {
        fun getType(): ResourceKey.RampStatusKey {
            return ResourceKey.RampStatusKey.Error
        }
    }
}
