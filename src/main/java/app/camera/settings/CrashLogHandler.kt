/*
 * Crash handler for uncaught exceptions. It writes the exception, device details, session id and
 * paired devices to the app logger. It then starts a log-sending activity and tags Crashlytics
 * with the session id. Finally it hands the crash on and ends the process.
 */
package app.camera.settings

import android.content.Context
import android.content.Intent
import app.logging.LogHelper
import app.logging.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.system.exitProcess

class CrashLogHandler(
    private val context: Context,
    private val sessionId: String,
    private val logHelper: LogHelper
) :
    Thread.UncaughtExceptionHandler {

    /**
     * Must be set before this handler is installed; when null, no earlier handler is called.
     */
    var previousHandler: Thread.UncaughtExceptionHandler? = null

    private fun logDeviceInfo() {
        with(Logger.writer) {
            write(logHelper.deviceInfo())
            write(logHelper.getAppVersion())
            write("SessionID: $sessionId")
            logHelper.listPairedDevices().forEach(Logger.writer::write)
        }
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        Logger.writer.exception(exception)
        logDeviceInfo()
        Intent().apply {
            action = "com.jallalio.SEND_LOG2"
            // NEW_TASK lets the activity start from a context that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(this)
        }
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("sessionID", sessionId)
        }
        previousHandler?.uncaughtException(thread, exception)
        // Ends the process with status 1 even if the previous handler returns.
        exitProcess(1)
    }

}
