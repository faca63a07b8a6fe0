package app.layout

import app.camera3.CameraIntervalContainer
import app.camera3.CameraSettingContainer
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import com.jallalio.unleashed.presentation.ui.fragments.main.autoramping.AutoRampingModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.intervalometer.TimelapseModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.autoRampMode.MultipleCameraAutoRampingModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.timelapseMode.MultipleCameraTimelapseModeViewModel

/**
 * Interface for view models that need to track and update auto-ramping state
 */
interface AutoRampStateHolder {
    /**
     * Map of camera addresses to their enabled states
     */
    val enabledStates: MutableMap<String, Boolean>

    /**
     * Updates the auto-ramping state for a camera based on the current mode and settings.
     *
     * @param unleashed The camera whose state is being updated
     * @param setting The current auto-ramping setting
     */
    fun updateRampingState(
        unleashed: Unleashed,
        setting: CameraSettingContainer?
    ) {
            // A null setting leaves enabledStates untouched.
            if (setting == null) return

            // The mode comes from the implementing class. A holder that is neither a ramping nor a
            // timelapse view model changes nothing.
            val isRampingMode = when (this) {
                is AutoRampingModeViewModel,
                is MultipleCameraAutoRampingModeViewModel -> true
                else -> false
            }

            val isTimelapseMode = when (this) {
                is TimelapseModeViewModel,
                is MultipleCameraTimelapseModeViewModel -> true
                else -> false
            }

            val intervalContainer =
                unleashed.getContainer(ResourceKey.CameraControlKey.Intervalometer) as CameraIntervalContainer?
            val intervalAlreadyRunning = intervalContainer?.let {
                // The interval counts as running only when mode is non-zero and not paused. A
                // missing container counts as not running.
                it.mode != 0 && !it.isPaused()
            } ?: false

            // Get the current enabled state, defaulting to true
            val isEnabled = enabledStates[unleashed.getAddress()] ?: true

            if (isRampingMode) {
                when {
                    // Any current value other than 0 or 0xFF disables the control at once,
                    // whatever the other conditions are.
                    setting.currentValue.valueCode != 0 && setting.currentValue.valueCode != 0xFF -> {
                            enabledStates[unleashed.getAddress()] = false
                    }
                else -> {
                        // Only disable if enabled and has non-default value while not running
                            if (isEnabled &&
                                setting.allowedValues.any { it.valueCode != 0 } &&
                                !intervalAlreadyRunning
                            ) {

                                // Disabling comes before sending, so the control stays locked
                                // while the camera applies the default.
                                enabledStates[unleashed.getAddress()] = false
                                // Send the default value when it is one of the allowed values
                                val defaultValue = setting.defaultValue.takeIf { defaultval ->
                                    setting.allowedValues.any { value ->
                                        value.valueCode == defaultval.valueCode
                                    }
                                }

                                // If the default is not among the allowed values, nothing is sent
                                // and the control still stays disabled.
                                if (defaultValue != null) {
                                    unleashed.sendContainerValue(
                                        ResourceKey.CameraSettingKey.AutoRampMode,
                                        defaultValue.valueCode
                                    )
                                }

                                // Returning here skips the unlock branch, so a disable and an
                                // unlock never happen in the same call.
                                return
                            } else {
                                // Unlock when no non-zero option exists or the access code isn't 57
                                val hasOnlyDefaultOptions = setting.allowedValues.none {
                                    it.valueCode != 0x00
                                }

                                // Either condition alone re-enables the control, including while
                                // the interval is running.
                                if (hasOnlyDefaultOptions || setting.permissions.characteristicError.errorCode != 57) {
                                    enabledStates[unleashed.getAddress()] = true
                    }
                }
                }
            }
        } else if (isTimelapseMode) {
                // Turn auto-ramping off in timelapse mode
                if (setting.currentValue.valueCode != 0x00 &&
                    !intervalAlreadyRunning &&
                    setting.permissions.characteristicError.errorCode != 57
                ) {
                    // Nothing is sent when the value is already 0, when an interval is running, or
                    // when the access code is 57.
                    unleashed.sendContainerValue(
                        ResourceKey.CameraSettingKey.AutoRampMode,
                        0x00
                    )
                }
        }
    }
}
