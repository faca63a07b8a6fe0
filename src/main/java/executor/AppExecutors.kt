package executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs work on the main thread, after what the caller is doing (the units hand their containers to
 * their callbacks, which update the screens' live data, through it).
 */
class AppExecutors private constructor(private val executor: Executor) : Executor by executor {

    companion object {
        private val shared by lazy { AppExecutors(Handler(Looper.getMainLooper())::post) }

        @JvmStatic
        fun getInstance(): AppExecutors = shared
    }
}
