package app.device.decode

import app.camera.encoding.UiValue
import app.camera.format.valueFallbackText
import app.camera3.SettingContainer
import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.SettingValue
import bluetooth.CharacteristicData
import camera.settings.PropertyNames
import table.EncodingTableManager

/**
 * Base of the mappers for settings with a current, a default and a list of allowed coded values.
 * The characteristic holds the permission byte, the current and the default value, then the
 * allowed values in RangeList.fromBytes form. Each coded value is shown through the key's table
 * collection (its PropertyNames name).
 */
abstract class BaseSettingMapper<K : ResourceKey, C : SettingContainer>(
    private val tableManager: EncodingTableManager,
    errorCodeMapper: ErrorMapper,
    private val permissionsMapper: PermissionsMapper,
) : BaseCharacteristicParser<K, C>() {

    abstract fun newContainer(
        type: K,
        permissions: Permissions,
        currentCoded: SettingValue,
        defaultCoded: SettingValue,
        allowedValues: List<SettingValue>
    ): C

    /**
     * Coded values from min to max, every step: Range(54, 60, 3) gives 54, 57, 60.
     */
    data class Range(val min: Int, val max: Int, val step: Int = 1) {
        fun values(): List<Int> = (min..max step step).toList()
    }

    /**
     * Coded values listed one by one.
     */
    data class ListItems(val items: List<Int>)

    /**
     * The allowed values: those of the range, then the listed items.
     */
    data class RangeList(val range: Range? = null, val items: ListItems? = null) {
        fun values(): List<Int> = (range?.values() ?: emptyList()) + (items?.items ?: emptyList())

        companion object {
            private const val RANGE_FLAG = 0x40

            /**
             * Reads groups: a byte with RANGE_FLAG set is followed by min, max and step; any other
             * byte is a count followed by that many values. [64, 0, 60, 1] is the range 0..60 and
             * [3, 7, 8, 9] the items 7, 8, 9. A later group of the same kind replaces an earlier
             * one.
             */
            fun fromBytes(bytes: List<Int>): RangeList {
                var range: Range? = null
                var items: ListItems? = null
                var i = 0
                while (i < bytes.size) {
                    val head = bytes[i]
                    if (head and RANGE_FLAG != 0) {
                        range = Range(bytes[i + 1], bytes[i + 2], bytes[i + 3])
                        i += 4
                    } else {
                        items = ListItems(bytes.subList(i + 1, i + 1 + head))
                        i += 1 + head
                    }
                }
                return RangeList(range, items)
            }
        }
    }

    /**
     * The table text of a coded value; a code the table lacks shows as valueFallbackText.
     */
    fun createSettingValue(type: K, code: Int): SettingValue {
        val name = PropertyNames.nameOf(type)
        val value = name?.let { tableManager.findValueOrDefault(it, code) }
            ?: UiValue(valueFallbackText(code), code, "text")
        val picker = name?.let { tableManager.findEncoding(it, code, "picker") } ?: value
        return SettingValue(value, null, picker)
    }

    override fun createCharacteristic(
        containerType: K,
        characteristic: CharacteristicData,
        skipHeader: Boolean
    ): C {
        val ints = toIntList(characteristic, skipHeader)
        // Fewer than three values throws; no allowed-value bytes give an empty list.
        require(ints.size >= 3)
        val permissions = permissionsMapper.createPermissions(containerType.resourceId, ints[0].toByte())
        val allowed = RangeList.fromBytes(ints.drop(3)).values()
        return newContainer(
            containerType,
            permissions,
            createSettingValue(containerType, ints[1]),
            createSettingValue(containerType, ints[2]),
            allowed.map { createSettingValue(containerType, it) },
        )
    }

    /**
     * Applies a write of a new current value (the first value after any identifier) to the
     * stored container; permissions, default and allowed values are kept.
     */
    @Suppress("UNCHECKED_CAST")
    fun write(container: C, characteristic: CharacteristicData): C {
        val skipHeader = BleCharacteristicResolver.resolveTypeAndIdentifier(characteristic).second
        val type = container.type as K
        val code = toIntList(characteristic, skipHeader)[0]
        return newContainer(
            type,
            container.permissions,
            createSettingValue(type, code),
            container.defaultValue,
            container.allowedValues,
        )
    }

    /**
     * A container whose current and default are value and whose allowed values are valueRange's.
     */
    fun buildContainer(type: K, value: Int, permissions: Permissions, valueRange: RangeList): C {
        val setting = createSettingValue(type, value)
        return newContainer(type, permissions, setting, setting, valueRange.values().map { createSettingValue(type, it) })
    }
}
