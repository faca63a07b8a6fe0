/*
 * Each method forwards straight to the given FirebaseCrashlytics instance, the shared one by
 * default. log and recordLog make the same call, as do recordException and logException.
 */
package app.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports to Crashlytics: log lines, caught exceptions and the active unit.
 */
class CrashlyticsManager(private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()) {

    fun log(message: String) = crashlytics.log(message)

    fun recordLog(line: String) = crashlytics.log(line)

    fun recordException(e: Throwable) = crashlytics.recordException(e)

    fun logException(e: Throwable) = crashlytics.recordException(e)

    /**
     * Each call overwrites the activeDevice key with the device's toString().
     */
    fun setActiveDevice(device: Any) = crashlytics.setCustomKey("activeDevice", device.toString())
}
