/*
 * Ties an arrow side to the setting types it calculates from, its target type and a value.
 */
package app.camera.model

import app.settings2.SettingValue

data class TimelapseArrowSpec(
    val responsibleTimelapseArrow: ArrowSide,
    val calculateFrom: List<TimelapseSetting.SettingType>,
    val target: TimelapseSetting.SettingType,
    val settingValue: SettingValue
) {

    enum class ArrowSide {
        UPPER,
        BOTTOM
    }
}
