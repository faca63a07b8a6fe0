package app.logging

import android.util.Log
import timber.log.Timber

/**
 * The logcat tree of release builds: only warnings, errors and asserts reach logcat. The file and
 * Crashlytics trees still get every line.
 */
class ReleaseTree : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= Log.WARN

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Timber has already appended t's stack trace to message.
        Log.println(priority, tag ?: "Unleashed", message)
    }
}
