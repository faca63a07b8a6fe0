/*
 * A text view that shows a setting value, coloured by status, in a font loaded from the app's
 * assets. Colours come from the lateinit colors, which must be assigned before applyStatus runs.
 */
package com.jallalio.unleashed.presentation.ui.customViews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import com.jallalio.unleashed.R
import app.devices.ThemeValues
import app.camera.model.TimelapseSetting.SettingStatus

class TimelapseSettingsArrowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : InjectableTextView(context, attrs), SettingView {

    override lateinit var colors: ThemeValues
    private val typeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/V2_0_UnleashedFont.ttf")

    init {
        initView(context)
    }

    override fun applyStatus(selected: Boolean, status: SettingStatus) {
        setTextColor(statusTextColor(selected, status))
    }

    fun statusTextColor(selected: Boolean, status: SettingStatus): Int = when {
        // Uses the shared resolver only for selected, error or unavailable statuses; otherwise the
        // available colour applies even when selected is true.
        status.isSelected || status.isError || !status.isAvailable -> SettingView.ColorResolver.resolveColor(this, selected, status)
        else -> colors.getAvailableColor()
    }

    fun initView(context: Context) {
        gravity = Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.timelapse_settings_arrow_text_size))
    }

    override fun setSettingValue(value: String) {
        // The custom font is applied only here, so text set by other means keeps the default
        // typeface.
        setTypeface(typeface)
        text = value
    }
}
