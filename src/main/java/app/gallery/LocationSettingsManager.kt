/*
 * Asks Google Play services whether the device's location settings meet a balanced-power request
 * with 15-minute updates, and publishes the outcome as GRANTED, REJECTED or DEFAULT through a
 * state flow. When the check fails with a resolvable error, the resolution dialog is launched
 * through an activity-result launcher, and its result code decides between GRANTED and REJECTED.
 * The requesting flag drops repeat calls while a check is pending. It is cleared when the check
 * task succeeds or fails, not when the dialog returns. reset puts the state back to DEFAULT so a
 * new outcome can be observed.
 */
package app.gallery

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class LocationSettingsManager(activity : Context) {

    private val context = activity

    private val state = MutableStateFlow(SettingsState.DEFAULT)

    /**
     * The constructor argument must be a ComponentActivity, since it is cast here. Registration
     * happens at construction because activity-result launchers must be registered before the
     * activity is started.
     */
    private val launcher = (activity as ComponentActivity).registerForActivityResult(StartIntentSenderForResult()) { result : ActivityResult ->
        state.value = if (result.resultCode == Activity.RESULT_OK) SettingsState.GRANTED else SettingsState.REJECTED
        Timber.d("onActivityResult result ${result.resultCode} -> ${state.value}")
    }

    private var requesting = false

    private fun onCheckFailure(e : Exception) {
        requesting = false

        if(e is ResolvableApiException) {
            // Ask the user to fix the location settings
            try {
                launcher.launch(IntentSenderRequest.Builder(e.resolution.intentSender).build())
            }
            catch(e : IntentSender.SendIntentException) {
                Timber.e(e)
                // A resolution that cannot be launched is reported as a rejection.
                state.value = SettingsState.REJECTED
            }
        }
        else {
            Timber.e(e, "checkLocationSettings onFailure")
            state.value = SettingsState.REJECTED
        }
    }

    fun requestLocationSettings() {
        if(!requesting) {
            requesting = true

            val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 15 * 60_000L /*15 min updates*/).build()
            val requestBuilder = LocationSettingsRequest.Builder().addLocationRequest(request)

            val settingsClient : SettingsClient = LocationServices.getSettingsClient(context)
            val task : Task<LocationSettingsResponse> = settingsClient.checkLocationSettings(requestBuilder.build())
            task.addOnFailureListener { e : Exception -> onCheckFailure(e) }
            task.addOnSuccessListener { response : LocationSettingsResponse ->
                requesting = false
                Timber.e("checkLocationSettings onSuccess: %s", response.locationSettingsStates?.toString())
                state.value = SettingsState.GRANTED
            }
        }
    }

    val stateFlow : kotlinx.coroutines.flow.StateFlow<SettingsState>
        get() = state

    fun reset() {
        state.value = SettingsState.DEFAULT
    }

    enum class SettingsState {
        GRANTED,
        REJECTED,
        DEFAULT
    }
}
