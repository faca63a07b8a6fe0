package timer

import android.os.Handler
import android.os.Looper

/**
 * Counts durationMillis down on the main thread, calling onTick every intervalMillis before the
 * end and onFinish at the end. start restarts a running countdown from the full duration.
 */
class CountdownTimer(
    private val durationMillis: Long,
    private val intervalMillis: Long,
    private val callback: CountdownCallback
) {
    interface CountdownCallback {
        fun onTick()
        fun onFinish()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var elapsedMillis = 0L

    @Volatile
    var isRunning: Boolean = false
        private set

    private val step: Runnable = object : Runnable {
        override fun run() {
            elapsedMillis += intervalMillis
            if (elapsedMillis >= durationMillis) {
                isRunning = false
                callback.onFinish()
            } else {
                callback.onTick()
                handler.postDelayed(this, minOf(intervalMillis, durationMillis - elapsedMillis))
            }
        }
    }

    fun start() {
        handler.removeCallbacks(step)
        elapsedMillis = 0L
        isRunning = true
        handler.postDelayed(step, minOf(intervalMillis, durationMillis))
    }

    fun cancel() {
        handler.removeCallbacks(step)
        isRunning = false
    }
}
