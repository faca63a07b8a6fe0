package app.storage

/**
 * Why logs are uploaded: CRASH for the logs sent after a crash (stored under androidLogs/CrashLogs/),
 * SHARE for the ones the user sends from the app (androidLogs/SharedLogs/).
 */
enum class LogType {
    CRASH,
    SHARE
}
