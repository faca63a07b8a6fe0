package util

/**
 * Names the method depth frames up the current call stack, as "Class.method(File:line)", for logs.
 */
fun caller(depth: Int): String =
    Thread.currentThread().stackTrace.getOrNull(depth)?.toString() ?: "?"
