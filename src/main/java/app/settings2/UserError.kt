/*
 * Message text and severity for the user, both nullable, with errorCode defaulting to 0.
 */
package app.settings2

data class UserError(
    val userString: String?,
    val errorType: MessageSeverity?,
    val errorCode: Int = 0
)
