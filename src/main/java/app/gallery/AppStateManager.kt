/*
 * Keeps the app state of enabled devices refreshed. checkAppState asks each enabled device to
 * refresh when its stored app state is anything but 4, then stamps lastCheckTime. startTicker runs
 * a loop every 15 seconds on a global IO coroutine that refreshes devices in gallery mode, or
 * every device while that stamp is under 15 seconds old. Call startTicker to begin and stopTicker
 * to end the loop.
 */
package app.gallery

import app.camera.settings.ShootMode
import app.camera3.AppStateContainer
import app.camera3.CameraSettingContainer
import app.devices.UnleashedManager
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import app.unleashed.UnleashedDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class AppStateManager(private val mainRepository: UnleashedManager) {

    companion object {}

    private var lastCheckTime = 0L
    private var tickerJob: Job? = null

    /**
     * True for 15 seconds after checkAppState; a check at 100 000 ms keeps this true until just
     * before 115 000 ms.
     */
    private fun isCheckedRecently(): Boolean = lastCheckTime + 15_000 > System.currentTimeMillis()

    fun pauseEntagged(unleashed: Unleashed) {
        (unleashed as? UnleashedDevice)?.refreshAppState()
    }

    fun checkAppState() {
        mainRepository.getEnabledUnleasheds().forEach {unleashed ->
            val appState = (
                unleashed.getContainer(ResourceKey.AppSettingKey.AppState) as? AppStateContainer
                )?.appState
            // A missing or differently typed container gives a null state, which also differs from
            // 4 and so triggers a refresh.
            if (appState != 4) pauseEntagged(unleashed)
        }
        lastCheckTime = System.currentTimeMillis()
    }

    fun startTicker() {
        // Cancelling first keeps repeated starts from running two loops at once.
        tickerJob?.cancel()
        tickerJob = GlobalScope.launch(Dispatchers.IO) {
            ticker(15_000)
                .receiveAsFlow()
                .collect {
                    // toList iterates a fresh copy, taken on each tick.
                    mainRepository.getEnabledUnleasheds().toList().forEach { unleashed ->
                        val isGallery =
                            (unleashed.getContainer(ResourceKey.CameraSettingKey.AppMode) as? CameraSettingContainer)?.let {
                                it.currentValue?.valueCode == ShootMode.Gallery.code
                            } ?: false

                        // A device with no usable mode container counts as not in gallery mode.
                        if (isGallery || isCheckedRecently()) {
                            (unleashed as? UnleashedDevice)?.refreshAppState()
                        }
                    }
                }
        }
    }

    fun stopTicker() {
        tickerJob?.cancel()
    }
}
