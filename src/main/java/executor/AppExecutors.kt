package executor

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * One shared pool for work that must not run on the caller's thread.
 */
class AppExecutors private constructor(private val executor: Executor) : Executor by executor {

    companion object {
        private val shared by lazy { AppExecutors(Executors.newCachedThreadPool()) }

        @JvmStatic
        fun getInstance(): AppExecutors = shared
    }
}
