package com.google.android.datatransport

/**
 * Stand-in for Event of com.google.android.datatransport:transport-api, which can't be had here:
 * an event's optional code, its payload and its priority. Only the members the app implements.
 */
abstract class Event<T> {
    abstract fun getCode(): Int?

    abstract fun getPayload(): T

    abstract fun getPriority(): Priority
}
