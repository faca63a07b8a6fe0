/*
 * Turns the DFU library's listener callbacks into a cold Flow of DfuState values and sends its log
 * messages to the app Logger. Each collection of getDfuProgressFlow registers a new log listener
 * and a new DfuProgressCallback with DfuServiceListenerHelper. The callback then pushes one state
 * per event into the flow's channel. When the collector stops, awaitClose runs
 * UnregisterListeners, which removes those same two instances, so the listeners live only as long
 * as that collection.
 */
package dfu

import android.content.Context
import dfu.state.DfuAborted
import dfu.state.DfuCancelled
import dfu.state.DfuCompleted
import dfu.state.DfuError
import dfu.state.DfuFailed
import dfu.state.DfuIdle
import dfu.state.DfuPaused
import dfu.state.DfuProgress
import dfu.state.DfuReady
import dfu.state.DfuStarting
import dfu.state.DfuState
import dfu.state.DfuTransferring
import dfu.state.DfuVerifying
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import app.logging.Logger
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuLogListener
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

object DfuListeners {
    fun getDfuProgressFlow(context: Context): Flow<DfuState> = callbackFlow {
        val progressCallback = DfuProgressCallback(this)
        val logListener = DfuLogListener { deviceAddress, level, message ->
            logDfuMessage(deviceAddress, level, message)
        }
        DfuServiceListenerHelper.registerLogListener(context, logListener)
        DfuServiceListenerHelper.registerProgressListener(context, progressCallback)
        // awaitClose suspends the producer until the flow is cancelled or closed. Without it,
        // callbackFlow would fail as soon as this block returned, and the listeners would never be
        // removed.
        awaitClose { UnregisterListeners(context, progressCallback, logListener).unregister() }
    }

    private fun logDfuMessage(deviceAddress: String, level: Int, message: String) {
        // Only messages from INFO level upwards are logged
        if (level >= DfuBaseService.LOG_LEVEL_INFO) {
            // Each level maps to a Logger call: APPLICATION messages are logged as info with an
            // "[App]" prefix, and any level with no branch of its own is logged as a warning
            // tagged "[??]".
            when (level) {
                DfuBaseService.LOG_LEVEL_DEBUG -> Logger.debug(message)
                DfuBaseService.LOG_LEVEL_VERBOSE -> Logger.verbose(message)
                DfuBaseService.LOG_LEVEL_INFO -> Logger.info(message)
                DfuBaseService.LOG_LEVEL_APPLICATION -> Logger.info("[App] %s", message)
                DfuBaseService.LOG_LEVEL_WARNING -> Logger.warning(message)
                DfuBaseService.LOG_LEVEL_ERROR -> Logger.error(message)
                else -> Logger.warning("[??] %s", message)
            }
        }
    }

    /**
     * Holds the exact listener instances that were registered, so unregister removes those and not
     * new ones; it is built only inside awaitClose.
     */
    private class UnregisterListeners(
        private val context: Context,
        private val progressCallback: DfuProgressCallback,
        private val logListener: DfuLogListener,
    ) {
        fun unregister() {
            DfuServiceListenerHelper.unregisterProgressListener(context, progressCallback)
            DfuServiceListenerHelper.unregisterLogListener(context, logListener)
        }
    }

    /**
     * Each override sends one DfuState with trySend, which does not suspend the library's callback
     * thread; if the buffer is full or the channel is already closed, the event is dropped and the
     * failed result is ignored.
     */
    private class DfuProgressCallback(
        private val producer: ProducerScope<DfuState>
    ) : DfuProgressListenerAdapter() {
        override fun onDeviceConnected(deviceAddress: String) {
            producer.trySend(DfuIdle)
        }

        override fun onDeviceConnecting(deviceAddress: String) {
            producer.trySend(DfuReady)
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
            producer.trySend(DfuStarting)
        }

        override fun onDeviceDisconnecting(deviceAddress: String?) {
            producer.trySend(DfuTransferring)
        }

        override fun onDfuAborted(deviceAddress: String) {
            producer.trySend(DfuVerifying)
        }

        override fun onDfuCompleted(deviceAddress: String) {
            producer.trySend(DfuCompleted)
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            producer.trySend(DfuPaused)
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            producer.trySend(DfuCancelled)
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            producer.trySend(DfuAborted)
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            producer.trySend(DfuError(error, errorType, message))
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            producer.trySend(DfuFailed)
        }

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            totalParts: Int,
        ) {
            // All five progress figures go into one DfuProgress, so the collector gets percent and
            // speeds together. No callback here forwards deviceAddress, so states from different
            // devices look the same.
            producer.trySend(DfuProgress(percent, speed, avgSpeed, currentPart, totalParts))
        }
    }
}
