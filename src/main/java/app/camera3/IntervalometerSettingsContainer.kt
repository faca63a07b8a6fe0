/*
 * Intervalometer settings under RampStatusKey.Settings, held as three Long values: shot count,
 * interval and hold time.
 */
package app.camera3

import app.settings2.ResourceKey

data class IntervalometerSettingsContainer(val numberOfShots: Long, val intervalMs: Long, val holdTimeMs: Long) : ProtocolContainer(IntervalometerSettingsContainer.getType()) {
    companion object {
        fun getType(): ResourceKey {
            return ResourceKey.RampStatusKey.Settings
        }
    }
}
