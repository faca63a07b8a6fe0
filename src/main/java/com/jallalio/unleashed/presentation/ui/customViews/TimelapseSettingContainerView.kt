/*
 * A constraint layout that shows a setting's name and value as two text lines and colours them by
 * status. The layout is inflated during construction, so binding is normally set before any setter
 * runs; the setters still do nothing while it is null. colors is lateinit and must be assigned
 * before applyStatus, or reading it throws.
 */
package com.jallalio.unleashed.presentation.ui.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.jallalio.unleashed.R
import app.ui.binding.PairTextBinding
import app.devices.ThemeValues
import app.camera.model.TimelapseSetting.SettingStatus

class TimelapseSettingContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : InjectableConstraintLayout(context, attrs), SettingView {

    private var binding: PairTextBinding? = null
    override lateinit var colors: ThemeValues

    init {
        inflateLayout(context)
    }

    fun statusColor(selected: Boolean, status: SettingStatus): Int {
        return SettingView.ColorResolver.resolveColor(this, selected, status)
    }

    fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = PairTextBinding.inflateInto(inflater, this)
    }

    override fun applyStatus(selected: Boolean, status: SettingStatus) {
        binding?.let { b ->
            b.titleText.setTextColor(statusColor(selected, status))
            b.subtitleText.setTextColor(statusColor(selected, status))
            // The background depends only on status.isSelected, not on the selected argument,
            // while the text colours use both.
            setBackgroundColor(resources.getColor(if (status.isSelected) R.color.timelapse_setting_background_option_selected else R.color.timelapse_setting_background))
        }
    }

    fun setSettingName(value: String) {
        binding?.let { b -> b.titleText.text = value }
    }

    override fun setSettingValue(value: String) {
        binding?.let { b -> b.subtitleText.text = value }
    }
}
