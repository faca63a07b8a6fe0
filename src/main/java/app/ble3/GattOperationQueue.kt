package app.ble3

import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.os.Looper
import app.logging.Logger
import app.unleashed.Unleashed

/**
 * Runs queued GATT operations one at a time, in the order they were queued, all on the looper's
 * thread. An operation whose execute asks for a retry runs again after RETRY_DELAY_MS. Once it
 * stops asking, an active operation waits for its GATT result (complete) or for its timeout,
 * whichever comes first; an inactive one is done at once. Only then does the next one start.
 */
class GattOperationQueue(
    looper: Looper,
    private val gattFor: (GattOperation) -> BluetoothGatt?,
    private val logExceptionToCrashlytics: (Exception) -> Unit
) {
    private val handler = Handler(looper)
    private val pending = ArrayDeque<GattOperation>()
    private var current: GattOperation? = null
    private var retry: Runnable? = null
    private var timeout: Runnable? = null
    private val late = mutableListOf<GattOperation>()
    /** The running operation's request went out, so its result may still come after a timeout. */
    private var awaiting = false

    fun enqueue(operations: List<GattOperation>) {
        handler.post {
            pending.addAll(operations)
            if (current == null) next()
        }
    }

    /**
     * Ends the running operation when it belongs to the given device address; deliver gets it
     * first, to hand over the GATT result. A result for another device is ignored.
     */
    fun complete(address: String, deliver: (GattOperation) -> Unit = {}) {
        handler.post {
            val stale = late.firstOrNull { it.device.address.equals(address, ignoreCase = true) }
            if (stale != null) {
                late.remove(stale)
                return@post
            }
            val operation = current
            if (operation != null && operation.device.address.equals(address, ignoreCase = true)) {
                try {
                    deliver(operation)
                } catch (e: Exception) {
                    logExceptionToCrashlytics(e)
                }
                finish()
            }
        }
    }

    /**
     * Drops every queued operation of the unit; its running one, if any, is ended.
     */
    fun release(unleashed: Unleashed) = drop { it.unleashed === unleashed }

    /**
     * Drops every queued operation of the device address; its running one, if any, is ended.
     */
    fun release(address: String) = drop { it.device.address.equals(address, ignoreCase = true) }

    private fun drop(matches: (GattOperation) -> Boolean) {
        handler.post {
            pending.removeAll(matches)
            late.removeAll(matches)
            current?.let { if (matches(it)) finish() }
        }
    }

    private fun next() {
        val operation = pending.removeFirstOrNull() ?: return
        current = operation
        timeout = Runnable {
            Logger.error("$operation timed out after ${operation.timeout} ms")
            if (awaiting) late.add(operation)
            finish()
        }.also { handler.postDelayed(it, operation.timeout) }
        run(operation)
    }

    private fun run(operation: GattOperation) {
        val gatt = gattFor(operation)
        if (gatt == null) {
            Logger.error("$operation dropped: no link to ${operation.device.address}")
            finish()
            return
        }
        val again = try {
            operation.execute(gatt, logExceptionToCrashlytics)
        } catch (e: Exception) {
            logExceptionToCrashlytics(e)
            false
        }
        when {
            // Retries go on until the timeout ends the operation.
            again -> retry = Runnable { run(operation) }.also { handler.postDelayed(it, RETRY_DELAY_MS) }
            !operation.isActive -> finish()
            else -> awaiting = true
        }
    }

    private fun finish() {
        retry?.let { handler.removeCallbacks(it) }
        timeout?.let { handler.removeCallbacks(it) }
        retry = null
        timeout = null
        awaiting = false
        current = null
        next()
    }

    companion object {
        const val RETRY_DELAY_MS = 100L
    }
}
