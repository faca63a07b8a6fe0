package com.google.android.datatransport

/** Stand-in for Priority of com.google.android.datatransport:transport-api, an event's priority. */
enum class Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
