/*
 * Schedules one main-thread callback after a fixed delay; start removes any pending post before
 * posting again, so repeated starts restart the delay, and running is cleared just before onFinish
 * runs or on cancel.
 */
package app.util

import android.os.Handler
import android.os.Looper

/**
 * Runs onFinish once, durationMillis after start, on the main thread, unless cancelled first.
 */
class CountdownTimer(private val durationMillis: Long, private val onFinish: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())

    @Volatile
    private var running = false

    private val finish = Runnable {
        running = false
        onFinish()
    }

    fun start() {
        handler.removeCallbacks(finish)
        running = true
        handler.postDelayed(finish, durationMillis)
    }

    fun cancel() {
        handler.removeCallbacks(finish)
        running = false
    }

    fun isRunning(): Boolean = running
}
