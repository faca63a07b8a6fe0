/*
 * Severity levels, each carrying a fixed Int code from 0 to 3 that follows declaration order.
 */
package app.settings2

enum class MessageSeverity(val code: Int) {
    Info(0),
    Warning(1),
    Error(2),
    CallToAction(3),
}
