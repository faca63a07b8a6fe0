/*
 * Declares what a setting view must do: take a selected flag and a status, show a value, and
 * expose theme colours. ColorResolver turns the state into one colour, using a fixed order of
 * precedence.
 */
package com.jallalio.unleashed.presentation.ui.customViews

import app.devices.ThemeValues
import app.camera.model.TimelapseSetting.SettingStatus

interface SettingView {

    fun applyStatus(selected: Boolean, status: SettingStatus)

    fun setSettingValue(value: String)

    val colors: ThemeValues

    object ColorResolver {
        /**
         * The first true branch wins, so a selected view gets the active colour even when its
         * status is an error.
         */
        fun resolveColor(view: SettingView, selected: Boolean, status: SettingStatus): Int = when {
            selected -> view.colors.getActiveColor()
            !status.isAvailable -> view.colors.getUnavailableColor()
            status.isError -> view.colors.getErrorColor()
            status.isReadOnly -> view.colors.getReadOnlyColor()
            status.isSelected -> view.colors.getSelectedColor()
            else -> view.colors.getDefaultColor()
        }
    }
}
