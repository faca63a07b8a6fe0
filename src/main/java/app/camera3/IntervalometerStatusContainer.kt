/*
 * Intervalometer progress under RampStatusKey.Status: shots remaining plus the first shot's day
 * and time as integers.
 */
package app.camera3

import app.settings2.ResourceKey

data class IntervalometerStatusContainer(val shotsRemaining: Int, val firstShotDay: Int, val firstShotTime: Int) : ProtocolContainer(IntervalometerStatusContainer.getType()) {
    companion object {
        fun getType(): ResourceKey {
            return ResourceKey.RampStatusKey.Status
        }
    }
}
