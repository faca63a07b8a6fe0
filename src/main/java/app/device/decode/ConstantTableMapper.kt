/*
 * Builds, once per instance, a map from error-code and exposure-compensation constants to their
 * integer keys in the current encoding table. The lookups run lazily on the first getConstants
 * call, so table access and any crash reports happen then, not at construction. Constants the
 * table lacks are reported to crashlyticsManager and left out of the map, so callers must handle a
 * missing entry.
 */
package app.device.decode

import app.settings2.ErrorCodeKey
import table.EncodingTableManager
import app.crashlytics.CrashlyticsManager

class ConstantTableMapper(
    tableManager: EncodingTableManager,
    crashlyticsManager: CrashlyticsManager,
) {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still run the lookups and
     * the reports only once.
     */
    private val constants = lazy {
        combineConstants(tableManager, crashlyticsManager)
    }

    private fun combineConstants(
        tableManager: EncodingTableManager,
        crashlyticsManager: CrashlyticsManager
    ): Map<ErrorCodeKey, Int> {
        val constants = mutableMapOf<ErrorCodeKey, Int>()
        constants.putAll(collectErrorCodes(tableManager, crashlyticsManager))
        // Constants of two different enums are never equal, so this putAll only adds entries and
        // overwrites none.
        constants.putAll(collectExposureCompensations(tableManager, crashlyticsManager))
        return constants
    }

    private fun collectErrorCodes(
        tableManager: EncodingTableManager,
        crashlyticsManager: CrashlyticsManager
    ): Map<ErrorCodeKey, Int> {
        val map = mutableMapOf<ErrorCodeKey, Int>()
        // A miss does not stop the loop: each missing constant gets its own report naming tableId.
        ErrorCodeKey.ErrorConstant.values().forEach { constant ->
            val key = tableManager.findKeyForConstant("errorCode", constant)
            if (key != null) {
                map[constant] = key
            } else {
                crashlyticsManager.recordException(
                    IllegalArgumentException("Can't find ErrorConstant $constant in table version ${tableManager.tableId}")
                )
            }
        }
        return map
    }

    private fun collectExposureCompensations(
        tableManager: EncodingTableManager,
        crashlyticsManager: CrashlyticsManager
    ): Map<ErrorCodeKey, Int> {
        val map = mutableMapOf<ErrorCodeKey, Int>()
        ErrorCodeKey.ExposureCompensationConstant.values().forEach { constant ->
            val key = tableManager.findKeyForConstant("exposureCompensation", constant)
            if (key != null) {
                map[constant] = key
            } else {
                crashlyticsManager.recordException(
                    IllegalArgumentException("Can't find ExposureCompensationConstant $constant in table version ${tableManager.tableId}")
                )
            }
        }
        return map
    }

    fun getConstants(): Map<ErrorCodeKey, Int> {
        return constants.value
    }


}
