/*
 * Builds log line text for the Timber trees and the file logger: level letter, tag, message and
 * optional stack trace, optionally prefixed with a local timestamp. It also renders device, app
 * version and paired-device descriptions, taking the version from resources and the devices from
 * mainRepository.
 */
package app.logging

import android.os.Build
import android.util.Log
import com.jallalio.unleashed.R
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogHelper(
    private val resourcesManager: ResourceProvider,
    private val mainRepository: UnleashedManager
) {

    /**
     * The prefix uses the pattern yyyy-MM-dd kk:mm:ss.SSS in the default locale, followed by "- ".
     */
    private fun withTimestamp(message: String): String =
        SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS", Locale.getDefault()).format(Date()) +
                "- $message"


    /**
     * Priorities outside the six android.util.Log levels map to "?".
     */
    private fun levelLetter(priority: Int) = when (priority) {
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        Log.ASSERT -> "A"
        else -> "?"

    }

    internal fun formatLocation(element: StackTraceElement): String {
        return "(${element.lineNumber})"
    }

    internal fun getAppVersion(): String {
        return "AppVersion: ${resourcesManager.getString(R.string.app_version)}"
    }

    /**
     * For (Log.WARN, "Net", "timeout", null) the body is "W/Net timeout " with a trailing space,
     * and adapt puts the timestamp in front. A null tag prints as "null", and a throwable adds a
     * newline, two tabs and its stack trace.
     */
    fun formatLogLine(priority: Int, tag: String?, message: String, t: Throwable?, adapt: Boolean = true): String {
        val throwableToString = if (t == null) "" else "\n\t\t" + t.stackTraceToString()
        return (levelLetter(priority) + "/" + tag + " " + message + " " + throwableToString).let {
            if (adapt) withTimestamp(it) else it
        }
    }

    fun deviceInfo(): String {
        return "device: " + Build.DEVICE.replace(" ", "_") + "-" + Build.MODEL.replace(" ", "_") +
                " with " + Build.VERSION.SDK_INT.toString()
    }


    /**
     * Returns one comma-separated line per device from getUnleasheds, giving description,
     * fw-version, connection state and isEnabled; the list is empty when there are none.
     */
    fun listPairedDevices(): List<String> {
        return mainRepository.getUnleasheds().map {
            "${it.getDescription()}, fw-${it.getFirmwareVersion()}, connection-${it.getState()}, isEnabled:${it.isActive()}"
        }
    }
}
