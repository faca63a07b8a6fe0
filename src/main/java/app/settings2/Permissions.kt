/*
 * Holds availability and writability flags plus one required and one optional UserError.
 */
package app.settings2

data class Permissions(
    val available: Boolean,
    val writeable: Boolean,
    val characteristicError: UserError,
    val inAppError: UserError?,
)
