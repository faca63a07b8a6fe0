/*
 * Turns error constants and characteristic permission states into user-facing error text, severity
 * and numeric code. A key is first resolved to a number through ConstantTableMapper. That number
 * is then looked up in the encoding table's errorCode entries for text and severity.
 * buildErrorResult and buildPermissionError assemble these into a UserError.
 */
package app.device.decode


import com.jallalio.unleashed.R
import app.crashlytics.CrashlyticsManager
import androidx.annotation.StringRes
import app.camera.settings.swapUnleashedEntagged
import app.devices.ResourceProvider
import app.settings2.ErrorCodeKey
import app.settings2.MessageSeverity
import app.settings2.Permissions
import app.settings2.UserError
import table.EncodingTableManager

/**
 * An expanded [ConstantTableMapper] for simplifying retrieval of error strings
 */
class ErrorMapper(
    private val constantMapper: ConstantTableMapper,
    private val resourcesManager: ResourceProvider,
    private val tableManager: EncodingTableManager,
    private val crashlyticsManager: CrashlyticsManager,
)  {

    private fun getErrorCode(constant: ErrorCodeKey): Int {
        // A key with no constant yields code 0.
        return constantMapper.getConstants()[constant] ?: 0
    }

    private fun getErrorDescription(value: Int): String? {
        // Returns null when the table has no errorCode entry for the value or the entry has no
        // user text.
        return tableManager.findValue("errorCode", value)?.user?.swapUnleashedEntagged()
    }

    fun getErrorMessage(constant: ErrorCodeKey): String {
        // Try to match against ErrorCodeKey
        constantMapper.getConstants()[constant]?.run {
            // A match returns the table text at once, without the swapUnleashedEntagged call that
            // getErrorDescription applies.
            tableManager.findValue("errorCode", this)?.user?.let { return it }
        }

        // Report the unmatched constant and return an unknown error message.
        val message = resourcesManager.getString(R.string.unknown_errorCodeNamed, constant.name).swapUnleashedEntagged()
        // Reached both when the key has no constant and when the table has no text for it.
        crashlyticsManager.log("Unknown error constant: ${constant.name}")
        return message
    }

    // Find the severity entry for an error code
    fun getErrorEntry(value: Int): MessageSeverity? {
        return tableManager.getSeverity(value)
    }

    fun getErrorSeverity(constant: ErrorCodeKey): MessageSeverity {
        // Falls back to Error when the key has no constant or the table returns no severity for
        // it.
        return constantMapper.getConstants()[constant]?.run(::getErrorEntry) ?: MessageSeverity.Error
    }

    fun buildPermissionError(@StringRes messageRes: Int, permissions: Permissions): UserError {
        val permissionErrorDescription = getErrorDescription(permissions.characteristicError.errorCode)
        // Unavailable takes precedence over read-only. When the characteristic is available and
        // writeable, the base text is empty, so only the table description, if any, remains.
        val error = when {
            !permissions.available -> resourcesManager.getString(messageRes) + " " + resourcesManager.getString(R.string.error_characteristic_unavailable)
            !permissions.writeable -> resourcesManager.getString(messageRes) + " " + resourcesManager.getString(R.string.error_characteristic_read_only)
            else -> ""
        }
        val errorString = if (permissionErrorDescription != null) "$error\n$permissionErrorDescription" else error
        return UserError(errorString, getErrorEntry(permissions.characteristicError.errorCode), permissions.characteristicError.errorCode)
    }

    fun buildErrorResult(errorCodeKey: ErrorCodeKey): UserError {
        // Severity and code come from the same constant, so an unmapped key gives code 0 with
        // Error severity and the unknown-error message.
        return UserError(getErrorMessage(errorCodeKey), getErrorSeverity(errorCodeKey), getErrorCode(errorCodeKey))
    }
}
