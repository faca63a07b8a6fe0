/*
 * Pairs a UiValue with optional help and picker values; the getters read value's fields on each
 * access.
 */
package app.settings2

import app.camera.encoding.UiValue
import java.io.Serializable

data class SettingValue(
    val value : UiValue,
    val help  : UiValue?,
    val picker: UiValue?,
) : Serializable {
    val valueCode  get() = value.coded
    val valueTitle get() = value.kind
    val valueText  get() = value.user
}
