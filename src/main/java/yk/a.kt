package yk

import timber.log.Timber

/**
 * timber.log.Timber under the names the minified app gave it: [a] is Timber's Forest and [a_2]
 * the Timber class, whose Forest is [a_2.a]. The levels of the one-letter methods are read from
 * their callers: a for debug traces, c and n/o for failures and state notes.
 */
object a {
    fun a(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun c(message: String, vararg args: Any?) = Timber.w(message, *args)

    fun d(t: Throwable) = Timber.e(t)

    fun n(message: String, vararg args: Any?) = Timber.i(message, *args)

    fun o(message: String, vararg args: Any?) = Timber.i(message, *args)
}

object a_2 {
    @JvmField
    val a: yk.a = yk.a
}
