package app.camera.model

import app.settings2.ResourceKey
import app.settings2.SettingValue
import java.io.Serializable

data class PickerValues (
    val pickerNumber: Int,
    val type: ResourceKey,
    val values: List<SettingValue>,
    val currentSettingValue: SettingValue,
    val isEnabled: Boolean,
    val wrap: Boolean,
    val force: Boolean,
) : Serializable {
    /**
     * Prints values.size, not the list; currentSettingValue appears under the label
     * currentUserValue.
     */
    override fun toString() = "PickerValues(" +
            "pickerNumber=$pickerNumber, " +
            "type=$type, " +
            "valuesSize=${values.size}, " +
            "currentUserValue='${currentSettingValue}', " +
            "isEnabled=$isEnabled, " +
            "wrap=$wrap, " +
            "force=$force" +
            ")"
}
