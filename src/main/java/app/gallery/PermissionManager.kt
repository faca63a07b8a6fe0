/*
 * Asks the user for runtime permissions one request at a time and publishes each permission's
 * progress as a StateFlow map. requestPermission queues a request on the main thread, and
 * processQueue takes the head. It settles the request at once if the permission is held or no
 * dialog is wanted; otherwise it shows a rationale dialog, the system permission dialog or the
 * app's Settings screen. System dialog results return through processGrantResults, and
 * onPermissionResult records the final state and moves to the next request. A per-permission
 * preference flag remembers a denial after which the system stopped asking for a rationale.
 */
package app.gallery

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import app.settings2.SystemPermissionRequest
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * activity must be a ComponentActivity. The launcher is registered in init, so construction has to
 * happen before that activity starts.
 */
class PermissionManager(private val activity: Context, private val sharedPreferencesManager: SharedPreferencesManager) {
    // Current state of each permission, keyed by the permission name
    private val permissionStates = MutableStateFlow(emptyMap<String, PermissionState>())
    private val pendingRequests: Queue<SystemPermissionRequest> = LinkedList()
    /**
     * True while the head request waits for a dialog or system result. processQueue does nothing
     * while it is set, which keeps at most one request being asked at a time.
     */
    private var requestInProgress = false

    private var permissionLauncher:  ActivityResultLauncher<Array<String>>? = null

    init {
        permissionLauncher = (activity as ComponentActivity).registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { map ->
            processGrantResults(map)
        }
    }

    val permissionStatesFlow: StateFlow<Map<String, PermissionState>>
        get() = permissionStates

    fun isGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Switching to Main keeps the unsynchronized queue on the thread where the launcher and dialog
     * callbacks also run. A request already queued is not added twice, but its state is reset to
     * IN_QUEUE and the queue runs again; this is how a request left at the head after a visit to
     * Settings is evaluated again.
     */
    suspend fun requestPermission(request: SystemPermissionRequest) {
        withContext(Dispatchers.Main) {
            if (!pendingRequests.contains(request)) {
                pendingRequests.add(request)
            }
            updateState(request.permission, PermissionState.IN_QUEUE)
            processQueue()
        }
    }

    /**
     * One flag per permission: permission P is stored under wasNeverAskSetBeforeP.
     */
    private fun neverAskKey(requestKey: String) = "wasNeverAskSetBefore$requestKey"

    /**
     * Only one permission is launched at a time, so the map normally holds one entry. The flag is
     * cleared when the permission is granted or the system still wants a rationale. It is set on a
     * denial with no rationale pending, and an existing flag is left as it is. Each entry then
     * finishes the current request.
     */
    private fun processGrantResults(map: Map<String, Boolean>) {
        val permissions = map.keys.toList()
        val isGranted = map.values.toList()

        permissions.indices.forEach {
            val permission = permissions[it]
            val wasNeverAsk = sharedPreferencesManager.getBoolean(neverAskKey(permission), false)
            val shouldShowLocationPermission =
                (activity as ComponentActivity).shouldShowRequestPermissionRationale(permission)

            val granted = isGranted[it]

            if (granted) {
                // The permission was granted !
                sharedPreferencesManager.remove(neverAskKey(permission))
            } else if (shouldShowLocationPermission) {
                // The permission was denied
                sharedPreferencesManager.remove(neverAskKey(permission))
            } else if (!wasNeverAsk) {
                // The permission was denied without a rationale being requested
                sharedPreferencesManager.putBoolean(neverAskKey(permission), true)
            }

            onPermissionResult(permission, granted)
        }
    }

    private fun launchPermissionRequest(permission: String) {
        // Launch system permission request dialog.
        permissionLauncher?.launch(arrayOf(permission))
    }

    private fun processQueue() {
        if (!requestInProgress) {
            if (pendingRequests.isNotEmpty()) {
                requestInProgress = true
                // The head is only peeked. It stays queued until onPermissionResult polls it, so
                // an unfinished request stays first in line.
                val request = pendingRequests.peek()!!
                    val wasNeverAsk = sharedPreferencesManager.getBoolean(
                    neverAskKey(request.permission),
                    false
                )
                val activity = this.activity as ComponentActivity
                when {
                    isGranted(request.permission) ->{
                        sharedPreferencesManager.remove(neverAskKey(request.permission))
                        onPermissionResult(request.permission, true)
                    }
                    !request.showRequestDialog -> {
                        // This permission request prefers that we don't show a system permission
                        // request dialog.
                        // So we just stop here.
                        onPermissionResult(request.permission, false)
                    }
                    activity.shouldShowRequestPermissionRationale(request.permission) -> {
                        // The system asks for an explanation: show the rationale dialog before
                        // launching the system permission request.
                        requestRationale(request, activity) {
                            updateState(request.permission, PermissionState.SHOW_DIALOG)
                            launchPermissionRequest(request.permission)
                        }
                    }
                    wasNeverAsk -> {
                        // The permission was denied before: show the rationale dialog, then let
                        // the user change the permission from the system "Settings" screen.
                        requestRationale(request, activity) { _ ->
                            updateState(request.permission, PermissionState.SEND_SETTINGS)
                            openSettingsFrom(activity)
                            // Forget that the permission was denied before, so that the system
                            // permission request dialog can be used again after returning from
                            // the Settings screen.
                            sharedPreferencesManager.remove(neverAskKey(request.permission))
                        }
                    }
                    else -> {
                        // It's the first time we ask for this permission, and it is not accepted, so
                        // lets just directly ask it.
                        updateState(request.permission, PermissionState.SHOW_DIALOG)
                        launchPermissionRequest(request.permission)
                    }
                }
            }
        }
    }

    /**
     * Opens this app's details page in system Settings. requestInProgress is reset because no
     * result comes back from that screen, and the request stays at the head in state SEND_SETTINGS
     * until processQueue runs again.
     */
    private fun openSettingsFrom(activity: ComponentActivity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null)
        intent.setData(uri)
        requestInProgress = false
        activity.startActivity(intent)
    }

    /**
     * A new map is assigned so the StateFlow holds a new value for collectors. GRANTED and
     * NOT_GRANTED also end the request in progress.
     */
    private fun updateState(key: String, state: PermissionState) {
        permissionStates.value = permissionStates.value.toMutableMap().apply {
            put(key, state)
        }
        if (state == PermissionState.GRANTED || state == PermissionState.NOT_GRANTED) {
            requestInProgress = false
        }
    }

    /**
     * Not cancelable, so the user must press one of the two buttons and onResult is always called.
     */
    private fun showRationaleDialog(
        activity: ComponentActivity,
        title: String,
        message: String,
        onResult: (Boolean) -> Unit,
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.share_button_usage_access_enable) { _, _ ->
                onResult(true)
            }
            .setNegativeButton(R.string.cancel_button) { _, _ ->
                onResult(false)
            }
            .show()
    }

    /**
     * Shows the rationale only if this permission is not already in SHOW_RATIONALE, which prevents
     * a second dialog for the same request. Accepting runs onResult, and cancelling finishes the
     * request as not granted.
     */
    private fun requestRationale(
        request: SystemPermissionRequest,
        activity: ComponentActivity,
        onResult: (Boolean) -> Unit,
    ) {
        if (permissionStates.value[request.permission] != PermissionState.SHOW_RATIONALE) {
            updateState(request.permission, PermissionState.SHOW_RATIONALE)
            showRationaleDialog(
                activity,
                request.rationaleTitle,
                request.rationaleMessage,
            ) { accept: Boolean ->
                if (accept) {
                    onResult(true)
                } else {
                    onPermissionResult(request.permission, false)
                }
            }
        }
    }

    /**
     * Finishes the head request: it records the final state, removes the head from the queue and
     * starts the next request, if there is one.
     */
    private fun onPermissionResult(permission: String, granted: Boolean) {
        updateState(
            permission,
            if (granted) PermissionState.GRANTED else PermissionState.NOT_GRANTED,
        )
        pendingRequests.poll()
        requestInProgress = false
        processQueue()
    }

    companion object {}

    /**
     * IN_QUEUE is set on request; SHOW_RATIONALE, SHOW_DIALOG and SEND_SETTINGS apply while the
     * user is being asked; GRANTED or NOT_GRANTED is set once a result is recorded.
     */
    enum class PermissionState {
        SHOW_DIALOG,
        SHOW_RATIONALE,
        SEND_SETTINGS,
        GRANTED,
        NOT_GRANTED,
        IN_QUEUE,
    }
}
