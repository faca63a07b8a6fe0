package device.settings

import com.jallalio.unleashed.services.LocationService

/**
 * Told by LocationHandler about every phone-position tracking state, the current one at once on
 * registration.
 */
fun interface LocationListener {
    fun onStatusChanged(state: LocationService.TrackingState)
}
