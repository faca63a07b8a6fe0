/*
 * Describes one system permission to ask for, with rationale text and flags.
 */
package app.settings2

data class SystemPermissionRequest(
    val permission: String,
    val showRequestDialog : Boolean,
    val rationaleTitle: String,
    val rationaleMessage: String,
    val isPermissionMustHave : Boolean
)
