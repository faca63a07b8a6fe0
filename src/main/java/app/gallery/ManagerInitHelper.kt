/*
 * Runs one-time start-up work for several managers in the background and exposes whether it has
 * finished. A three-value state flow keeps the work from starting twice: initialize starts the
 * tasks only from the not-initialized state, and every caller gets a flow that turns true once all
 * tasks have succeeded. A failed round puts the state back, so a later initialize call retries
 * everything.
 */
package app.gallery

import app.bluetooth.BleScanner
import app.logging.FileLoggingManager
import app.unleashed.VirtualCameraController
import firmware.update.FirmwareUpdateFileManager
import firmware.update.FirmwareUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import table.EncodingTableManager

class ManagerInitializer(
    private val tableManager: EncodingTableManager,
    private val firmwareUpdateFileManager: FirmwareUpdateFileManager,
    private val firmwareUpdateManager: FirmwareUpdateManager,
    private val fileLoggingManager: FileLoggingManager,
    private val virtualUnleashed: VirtualCameraController,
    private val bleScanner: BleScanner,
    private val barcodeLoggerManager: BarcodeLogManager
) {

    companion object

    // 0 = not initialized, 1 = initializing, 2 = initialized
    private val initState = MutableStateFlow(0)

    /**
     * A call made while initialization is running or already done starts nothing and only returns
     * the observing flow.
     */
    fun initialize(): Flow<Boolean> {
        if (initState.value == 0) {
            initState.update { 1 }
            // Each async child inherits the IO dispatcher from this launch, so the five tasks run
            // in parallel off the main thread.
            MainScope().launch(Dispatchers.IO) {
                // The tasks run concurrently; the firmware task calls init before
                // loadInAppFwVersion.
                val jobs = listOf<suspend () -> Unit>(
                    { bleScanner.updateScanFilters() },
                    { fileLoggingManager.ensureLogFile() },
                    { tableManager.initialize() },
                    { firmwareUpdateFileManager.init(); firmwareUpdateManager.loadInAppFwVersion() },
                    { barcodeLoggerManager.pruneOldLogs() }
                )
                    .map { task ->
                        async {
                            // Exceptions become false so that one failing task does not cancel its
                            // siblings or the parent coroutine before awaitAll has collected every
                            // result.
                            try {
                                task()
                                true
                            } catch (e: Exception) {
                                false
                            }
                        }
                    }

                val results = jobs.awaitAll()

                // The virtual camera connect call runs after all tasks finish, whether or not any
                // of them failed.
                virtualUnleashed.connect3();

                // One failure resets to 0, so the next initialize() reruns all five tasks.
                if (results.contains(false)) initState.update { 0 }
                else initState.update { 2 }
            }
        }

        return observeInitialized();
    }

    /**
     * Emits false while the state is 0 or 1 and true once it reaches 2; a reset after a failed
     * round makes it emit false again.
     */
    fun observeInitialized(): Flow<Boolean> = initState.map { state -> state == 2 }
}
