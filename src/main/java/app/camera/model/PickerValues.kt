/*
 * Serializable picker state: the selectable values for a setting key, the current value, and
 * enabled, wrap and force flags.
 */
package app.camera.model

import app.settings2.ResourceKey
import app.settings2.SettingValue
import java.io.Serializable

/**
 * Java serialization writes type, values and currentUserValue too, so their runtime classes must
 * be serializable.
 */
data class PickerValues (
    val pickerNumber: Int,
    val type: ResourceKey,
    val values: List<SettingValue>,
    val currentUserValue: SettingValue,
    val isEnabled: Boolean,
    val wrap: Boolean,
    val force: Boolean,
) : Serializable {
    /**
     * Prints values.size, not the list.
     */
    override fun toString() = "PickerValues(" +
            "pickerNumber=$pickerNumber, " +
            "type=$type, " +
            "valuesSize=${values.size}, " +
            "currentUserValue='${currentUserValue}', " +
            "isEnabled=$isEnabled, " +
            "wrap=$wrap, " +
            "force=$force" +
            ")"
}
