/*
 * Asks the user to turn Bluetooth on and reports the outcome as a state flow. requestEnable sets
 * WAITING_FOR_RESULT and launches the system enable dialog, or reports ALREADY_ENABLED. The
 * activity result callback then sets ACCEPTED, ALREADY_ENABLED or REJECTED and stamps
 * lastRequestTime. dismissDialog resets the state to DEFAULT.
 */
package app.gallery

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import timber.log.Timber

class BleRequestManager(
    private val context: Context,
    private val bleStateManager: BluetoothStateMonitor,
    private val bluetoothManager: BluetoothManager,
) {

    // ── Public state ──────────────────────────────────────────────────────────

    enum class BleEnableState {
        ALREADY_ENABLED, NOT_SUPPORTED, WAITING_FOR_RESULT, ACCEPTED, REJECTED, DEFAULT
    }

    private var stateFlow = MutableStateFlow(BleEnableState.DEFAULT)
    val state: Flow<BleEnableState>
        get() = stateFlow

    private var lastRequestTime = 0L

    // ── Launcher registration ─────────────────────────────────────────────────

    private val enableLauncher = (context as ComponentActivity)
        .registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            Timber.d("handleBleEnableRequestResult ${it?.resultCode?.toString()}")
            lastRequestTime = System.currentTimeMillis()
            // A result other than OK can still find Bluetooth on, which is then reported as
            // ALREADY_ENABLED.
            stateFlow.value = if (it != null && it.resultCode == Activity.RESULT_OK) {
                BleEnableState.ACCEPTED
            } else {
                if (bleStateManager.isBluetoothEnabled) BleEnableState.ALREADY_ENABLED
                else BleEnableState.REJECTED
            }
        }

    private fun launchEnableIntent() {
        val adapter = bluetoothManager.adapter
        if (adapter == null) {
            Timber.e("showBleEnableDialog BluetoothAdapter is null")
            stateFlow.value = BleEnableState.NOT_SUPPORTED
            return
        }
        // On a finishing activity nothing launches and the state stays WAITING_FOR_RESULT.
        if (!(context as ComponentActivity).isFinishing) {
            enableLauncher.launch(
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            )
        }
    }


    suspend fun dismissDialog() {
        // The state is written on the main thread, as the result callback also writes it there.
        withContext(Dispatchers.Main) {
            stateFlow.value = BleEnableState.DEFAULT
        }
    }

    fun requestEnable() {
        // Within one second of the last dialog result no new dialog opens and ALREADY_ENABLED is
        // reported.
        if (!bleStateManager.isBluetoothEnabled &&
            System.currentTimeMillis() - lastRequestTime > 1000
        ) {
            stateFlow.value = BleEnableState.WAITING_FOR_RESULT
            launchEnableIntent()
        } else {
            stateFlow.value = BleEnableState.ALREADY_ENABLED
        }
    }
}
