/*
 * Reacts to app-wide foreground and background changes by telling connected devices about the app
 * state and by switching Bluetooth auto-reconnect. Resume sends state 4 to enabled devices only
 * and turns auto-reconnect on. Pause stops scanning and sends state 1 to all devices. Stop turns
 * auto-reconnect off.
 */
package com.jallalio.unleashed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.bluetooth.BluetoothConnector
import app.devices.UnleashedManager
import app.search.DeviceSearchManager
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import timber.log.Timber

class ApplicationLifecycleListener(private val mainRepository: UnleashedManager,
								   private val bleManager: BluetoothConnector,
								   private val deviceSearchManager: DeviceSearchManager) : DefaultLifecycleObserver {

	/**
	 * Sends only to a device that is created, connected and not in demo mode. Any other device is
	 * skipped without a message.
	 */
	private fun updateAppState(unleashed: Unleashed, state: Int) {
		if (unleashed.isCreated && unleashed.isConnected() && !unleashed.isDemoMode()) {
			unleashed.sendContainerValue(ResourceKey.AppSettingKey.AppState, state)

		}
	}

	override fun onStart(owner: LifecycleOwner) {
		Timber.d("onStarted")
	}

	override fun onStop(owner: LifecycleOwner) {
		Timber.d("onStopped")
		bleManager.setAutoReconnect(false)
	}

	override fun onResume(owner: LifecycleOwner) {
		Timber.d("onResumed")

		mainRepository.getEnabledUnleasheds().forEach {
			updateAppState(it, 4)
		}

		bleManager.setAutoReconnect(true)
	}

	override fun onPause(owner: LifecycleOwner) {
		Timber.d("onPaused")
		deviceSearchManager.stopScan()
		// Pause goes through getUnleasheds, while resume uses only the enabled list.
		mainRepository.getUnleasheds().forEach {
			updateAppState(it, 1)
		}
	}
	override fun onDestroy(owner: LifecycleOwner) {
		Timber.d("onDestroyed")
		mainRepository.getUnleasheds().forEach {
			if (it.isCreated) {
				// Both overloads are called, first with false and then with true, on each created
				// device.
				it.disconnectFrom(false)
				it.disconnectFrom(true)
			}

		}

		bleManager.setAutoReconnect(false)
	}
}
