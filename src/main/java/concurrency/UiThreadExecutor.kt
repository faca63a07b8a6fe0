/*
 * Runs work on the main thread by posting it to a Handler on the main looper; the one instance is
 * created lazily and shared through getInstance.
 */
package concurrency

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs work on the main thread.
 */
class UiThreadExecutor private constructor() : Executor {
    private val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        // Queued behind earlier messages, so the block runs later even when called from the main
        // thread.
        handler.post(block)
    }

    override fun execute(command: Runnable) {
        handler.post(command)
    }

    companion object {
        private val shared by lazy { UiThreadExecutor() }

        @JvmStatic
        fun getInstance(): UiThreadExecutor = shared
    }
}
