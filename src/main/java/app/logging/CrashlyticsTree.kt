package app.logging

import app.crashlytics.CrashlyticsManager
import yk.a_2

class CrashlyticsTree(
    private val crashlyticsManager: CrashlyticsManager,
    private val logHelper: LogHelper
) : a_2.a_3() {

    override fun l(priority: Int, tag: String?, message: String, t: Throwable?) {
        // adapt is false, so there is no timestamp. The recorded line is "level/tag message".
        val formattedString = logHelper.formatLogLine(priority, tag, message, t, false)
        crashlyticsManager.recordLog(formattedString)
    }

    override fun q(element: StackTraceElement): String {
        return super.q(element) + logHelper.formatLocation(element)
    }
}
