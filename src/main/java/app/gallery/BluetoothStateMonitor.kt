/*
 * Tracks whether the device's Bluetooth adapter is on and publishes that as a state flow. The
 * starting value is read from the adapter at construction. After that, the receiver registered in
 * init feeds each adapter state-change broadcast into updateState, which overwrites the flow's
 * value.
 */
package app.gallery

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class BluetoothStateMonitor(private val context: Context, private val bluetoothManager: BluetoothManager) {
    private val _stateFlow = MutableStateFlow(if (isBluetoothEnabled) AdapterState.STATE_ON else AdapterState.STATE_OFF)
    val stateFlow: Flow<AdapterState>
        get() = _stateFlow
    private val stateReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateState(intent)
        }
    }
    
    init {
        registerReceiver()
    }

    private fun registerReceiver() {
        context.registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    val isBluetoothEnabled: Boolean
        get() {
            // A device with no adapter counts as off.
            return bluetoothManager.adapter?.isEnabled?: false
        }

    private fun updateState(intent: Intent) {
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            // Only the settled on and off states change the value. Turning-on, turning-off and a
            // missing extra (read as Integer.MIN_VALUE) leave the value as it was.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)
            ) {
                BluetoothAdapter.STATE_OFF -> _stateFlow.value = AdapterState.STATE_OFF
                BluetoothAdapter.STATE_ON -> _stateFlow.value = AdapterState.STATE_ON
            }
        }

    }

    enum class AdapterState {
        STATE_ON,
        STATE_OFF
    }
}
