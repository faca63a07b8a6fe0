package device.settings

import android.location.Location
import java.nio.ByteBuffer

/**
 * The phone's position as the unit's Position container takes it, 12 bytes big-endian like
 * EpochTimestamp: latitude and longitude in 1e-7 degrees, then the altitude in centimetres.
 */
data class GpsPositionData(val latitudeE7: Int, val longitudeE7: Int, val altitudeCm: Int) {
    constructor(location: Location) : this(
        Math.round(location.latitude * 1e7).toInt(),
        Math.round(location.longitude * 1e7).toInt(),
        Math.round(location.altitude * 100).toInt()
    )

    val bytes: ByteArray
        get() = ByteBuffer.allocate(3 * Int.SIZE_BYTES).putInt(latitudeE7).putInt(longitudeE7).putInt(altitudeCm).array()
}

/**
 * The fix's horizontal accuracy for the unit's Quality container: 4 bytes big-endian, in
 * centimetres, or -1 when the fix has no accuracy.
 */
data class GpsQualityData(val accuracyMeters: Float, val hasAccuracy: Boolean) {
    val bytes: ByteArray
        get() = ByteBuffer.allocate(Int.SIZE_BYTES).putInt(if (hasAccuracy) Math.round(accuracyMeters * 100) else -1).array()
}
