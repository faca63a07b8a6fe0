/*
 * Each method passes its message and arguments unchanged to a single Timber call, so the many
 * names differ only in the priority they pick: debug for log, d and debug; verbose for verbose;
 * info for i, info, notice, logEvent and write; warn for warn, warning and w; and error for the
 * error, e, writeError, exception and logException variants.
 */
package app.logging

import timber.log.Timber

/**
 * The app's logging facade over Timber: the trees that App plants (file, Crashlytics, logcat)
 * receive every line. Messages may be format strings with arguments. writer, appLogWriter and
 * instance are the same logger under the names its callers use.
 */
object Logger {

    /**
     * Each alias returns the object itself, so Java callers can chain through getWriter(),
     * getAppLogWriter() or getInstance() to the same static methods.
     */
    @JvmStatic val writer: Logger get() = this
    @JvmStatic val appLogWriter: Logger get() = this
    @JvmStatic val instance: Logger get() = this

    @JvmStatic fun log(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun d(t: Throwable) = Timber.d(t)
    @JvmStatic fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun verbose(message: String?, vararg args: Any?) = Timber.v(message, *args)
    @JvmStatic fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun notice(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun logEvent(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun write(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun warning(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)
    /**
     * Overloads that take only a throwable pass no message, so Timber logs the stack trace alone.
     */
    @JvmStatic fun error(t: Throwable) = Timber.e(t)
    @JvmStatic fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)
    /**
     * With both a throwable and a message, Timber formats the message and appends the throwable's
     * stack trace to it.
     */
    @JvmStatic fun e(t: Throwable, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun writeError(message: String?, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun exception(t: Throwable) = Timber.e(t)
    @JvmStatic fun exception(t: Throwable, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun logException(t: Throwable) = Timber.e(t)
}
