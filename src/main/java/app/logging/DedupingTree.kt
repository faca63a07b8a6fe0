/*
 * Timber tree that formats each message with a timestamp and writes it through
 * fileLoggingManager.appendLog. It drops a message equal to the one last written less than a
 * second earlier, and derived tags get the caller's line number.
 */
package app.logging

import timber.log.Timber

class DedupingTree(
    private val fileLoggingManager: FileLoggingManager,
    private val logHelper: LogHelper
) : Timber.DebugTree() {

    /**
     * Holds the text and wall-clock time of the last message that was written; only the text is
     * compared, so priority and tag play no part.
     */
    private var lastLogged: Pair<String, Long>? = null

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Skip a message identical to the previous one logged less than a second ago
        if (lastLogged?.first == message &&
            (lastLogged?.second != null && ((System.currentTimeMillis() - lastLogged!!.second) < 1000))
        ) {
            return
        }
        // Only written messages reset the clock: a message repeated every 500 ms is written at 0,
        // skipped at 500 and written again at 1000.
        lastLogged = Pair(message, System.currentTimeMillis())

        val formattedString = logHelper.formatLogLine(priority, tag, message, t)
        fileLoggingManager.appendLog(formattedString)
    }

    override fun createStackElementTag(element: StackTraceElement): String {
        return super.createStackElementTag(element) + logHelper.formatLocation(element)
    }
}
