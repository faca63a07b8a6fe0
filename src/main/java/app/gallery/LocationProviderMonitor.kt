/*
 * Tracks whether location is on, counting it as on when either the GPS or the network provider is
 * enabled. The state flow is seeded with the current value at construction. A broadcast receiver
 * registered in init recomputes the value on each providers-changed broadcast, so collectors see
 * changes without polling.
 */
package app.gallery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A listener and monitor of location service state.
 */
class LocationProviderMonitor(
        private val context : Context,
        private val locationManager : LocationManager) {

    /**
     * Reads isLocationEnabled during construction, before the receiver is registered.
     */
    private val enabledFlow = MutableStateFlow(isLocationEnabled)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handleIntent(intent)
        }
    }

    init {
        registerReceiver()
    }

    fun getEnabledFlow() : kotlinx.coroutines.flow.StateFlow<Boolean> {
        return enabledFlow
    }

    private fun handleIntent(intent : Intent) {
        if("android.location.PROVIDERS_CHANGED" == intent.action) {
            enabledFlow.value = isLocationEnabled
        }
    }

    private fun registerReceiver() {
        context.registerReceiver(receiver, IntentFilter("android.location.PROVIDERS_CHANGED"))
    }

    val isLocationEnabled : Boolean
        get() {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
}
