package app.logging

import yk.a_2

class DedupingTree(
    private val fileLoggingManager: FileLoggingManager,
    private val logHelper: LogHelper
) : a_2.a_3() {

    private var lastLogged: Pair<String, Long>? = null

    override fun l(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Skip a message identical to the previous one logged less than a second ago
        if (lastLogged?.first == message &&
            (lastLogged?.second != null && ((System.currentTimeMillis() - lastLogged!!.second) < 1000))
        ) {
            return
        }
        // Updated only when a line is written, so the window does not slide. A message repeated
        // every 900 ms is written every other time.
        lastLogged = Pair(message, System.currentTimeMillis())

        // Timestamped, since adapt defaults to true.
        val formattedString = logHelper.formatLogLine(priority, tag, message, t)
        fileLoggingManager.appendLog(formattedString)
    }

    override fun q(element: StackTraceElement): String {
        return super.q(element) + logHelper.formatLocation(element)
    }
}
