/*
 * Models one timelapse picker setting: its header, values, picker type, setting type, status flags
 * and an optional container key. The nested enum maps each setting type to a title string
 * resource, and the nested status class carries the availability, read-only, selection and error
 * flags together with stored error classes. The whole model is Serializable.
 */
package app.camera.model

import androidx.annotation.StringRes
import app.settings2.ResourceKey
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import java.io.Serializable

/**
 * Java serialization succeeds only if every field value, including the list elements, the picker
 * type and the resource key, is itself serializable.
 */
data class TimelapseSetting(
        val pickerHeaderText: String?,
        val pickerValues: List<PickerValues>,
        val pickerType: PickerView.PickerType,
        val type: SettingType,
        val status: SettingStatus,
        val forceDisabled: Boolean = false,
        val connectedContainerType: ResourceKey?
) : Serializable {

    /**
     * A setting that is not force-disabled, built with its header title and container key.
     */
    constructor(
        title: String?,
        pickerValues: List<PickerValues>,
        pickerType: PickerView.PickerType,
        type: SettingType,
        status: SettingStatus,
        key: ResourceKey?
    ) : this(title, pickerValues, pickerType, type, status, false, key)

    /**
     * UPPER_ARROW and BOTTOM_ARROW carry 0 rather than a string resource id.
     */
    enum class SettingType(@StringRes val titleResId: Int) {
        INTERVAL(R.string.settingInterval),
        TIME(R.string.settingRuntime),
        SHOTS(R.string.settingShots),
        PLAYBACK(R.string.settingPlayback),
        FRAMERATE(R.string.settingFramerate),
        ALGORITHM(R.string.settingAlgorithm),
        ADJUST(R.string.settingAdjustBy),
        UPPER_ARROW(0),
        BOTTOM_ARROW(0),
        RAMPING_ORDER(R.string.settingRampingOrder),
        STEP_SIZE(R.string.settingStepSize),
        FOCUS_STEP_SIZE(R.string.settingFocusStepSize),
        DIRECTION(R.string.settingDirection),
        ADJUSTMENT_ORDER(R.string.settingAdjustmentOrder),
        BRACKETING_SHOTS(R.string.settingBracketingShots),
        BRACKETING_TYPE(R.string.settingBracketingType)
    }

    /**
     * The four flags are independent, so any combination, such as selected and in error, can
     * occur. errorClassStore defaults to an empty list.
     */
    data class SettingStatus(
            val isAvailable: Boolean,
            val isReadOnly: Boolean,
            val isSelected: Boolean,
            val isError: Boolean,
            val errorClassStore: List<String> = emptyList()
    ) : Serializable
}
