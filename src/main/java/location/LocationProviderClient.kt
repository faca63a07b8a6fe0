package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * The phone-position source of LocationService, in place of play-services' fused client (which
 * needs Google Play services): android.location.LocationManager, GPS first, then the network
 * provider. Callers must hold the location permission, or a SecurityException is thrown.
 */
class LocationProviderClient(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun bestProvider(): String? = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .firstOrNull { locationManager.isProviderEnabled(it) }

    /** The newest position a provider still holds, or null. */
    @SuppressLint("MissingPermission")
    fun getLastLocation(): Location? = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .mapNotNull { locationManager.getLastKnownLocation(it) }
        .maxByOrNull { it.time }

    /** Positions every intervalMillis on the main looper. False when no provider is enabled. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(intervalMillis: Long, listener: LocationListener): Boolean {
        val provider = bestProvider() ?: return false
        locationManager.requestLocationUpdates(provider, intervalMillis, 0f, listener, Looper.getMainLooper())
        return true
    }

    /** One position on the main looper. False when no provider is enabled. */
    @SuppressLint("MissingPermission")
    fun requestSingleUpdate(listener: LocationListener): Boolean {
        val provider = bestProvider() ?: return false
        @Suppress("DEPRECATION")
        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
        return true
    }

    fun removeLocationUpdates(listener: LocationListener) {
        locationManager.removeUpdates(listener)
    }
}
