/*
 * Timber tree that sends each log call to crashlyticsManager.recordLog as one formatted line, and
 * appends the caller's line number to tags it derives automatically.
 */
package app.logging

import app.crashlytics.CrashlyticsManager
import timber.log.Timber

class CrashlyticsTree(
    private val crashlyticsManager: CrashlyticsManager,
    private val logHelper: LogHelper
) : Timber.DebugTree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Passing false leaves off the timestamp, so the line starts with the level letter, as in
        // "E/Tag message ".
        val formattedString = logHelper.formatLogLine(priority, tag, message, t, false)
        crashlyticsManager.recordLog(formattedString)
    }

    override fun createStackElementTag(element: StackTraceElement): String {
        return super.createStackElementTag(element) + logHelper.formatLocation(element)
    }
}
