package com.jallalio.unleashed.presentation.ui.customViews

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.settings.CameraSettingsProvider
import app.camera.settings.animateTextColor
import app.camera.settings.fadeIn
import app.camera.settings.fadeOut
import app.devices.ThemeValues
import app.ui.binding.EvMeterViewBinding
import bluetooth.ConnectionState
import com.jallalio.unleashed.R

/**
 * Compact overlay that shows the unit name, connection state, battery and remaining values.
 */
class CameraInfoView : ConstraintLayout {
	// View state
	private var binding: EvMeterViewBinding? = null
	/**
	 * Assigned in bindViews from both constructors. Must be set before updateConnectionState reads
	 * it.
	 */
	private lateinit var colors: ThemeValues

	constructor(context: Context) : super(context) {
		bindViews(context)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		bindViews(context)
	}

	// Initialize view bindings and theme colors.
	private fun bindViews(context: Context) {
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		// Passing this as the parent puts the inflated views inside this ConstraintLayout, so
		// every later lookup goes through binding.
		binding = EvMeterViewBinding.inflate(inflater, this)
		colors = ThemeValues(context)
	}

	// Show the battery value in the unleashed font.
	fun setBatteryText(name: Spannable?) {
		// A null value leaves the previous battery text on screen instead of clearing it.
		if (name == null) return
		binding?.let {
			it.batteryValueTextview.typeface = CameraSettingsProvider.getUnleashedFont(context)
			it.batteryValueTextview.text = name
		}
	}

	// Refresh icon and text colors based on connection state.
	fun updateConnectionState(state: ConnectionState) {
		binding?.let {
			val iconResource = when (state) {
				ConnectionState.CONNECTED -> R.drawable.ic_bluetooth
				ConnectionState.INITIALIZING, ConnectionState.SERVICE_DISCOVERY -> R.drawable.ic_bluetooth_searching
				else -> R.drawable.ic_bluetooth_disabled
			}

			it.separator.setBackgroundResource(iconResource)

			// Set text color based on connection state
			val textColor = when (state) {
				// Only CONNECTED gets the connected color. INITIALIZING and SERVICE_DISCOVERY show
				// the searching icon but keep the disconnected color.
				ConnectionState.CONNECTED -> colors.getConnectedColor()
				else -> colors.getDisconnectedColor()
			}

			animateTextColor(it.unleashedNameTv, textColor, 200)
			animateTextColor(it.remainingTv, textColor, 200)
			animateTextColor(it.batteryValueTextview, textColor, 200)

			// This only hides views. Reconnecting does not bring them back; updateBatteryIndicator
			// and setVideoBlinking must show them again.
			if (state != ConnectionState.CONNECTED) {
				it.evMeter.setVisible(false)
				it.videoBlinkView.visibility = View.GONE
			}
		}

	}

	// Update EV meter value/blink and reposition associated text.
	fun updateBatteryIndicator(isVisible: Boolean, value: Float, blinking: Boolean) {
		binding?.let {
			it.evMeter.setValue(value)
			it.evMeter.setBlinking(blinking)
			it.evMeter.setVisible(isVisible)
			// The name label ends at the EV meter while the meter is visible, otherwise at the
			// remaining text. All four anchors are set on every call, so the constraints do not
			// depend on earlier state.
			val params = it.unleashedNameTv.layoutParams as ConstraintLayout.LayoutParams
			params.startToEnd = it.separator.id
			params.endToStart = if (isVisible) it.evMeter.id else it.remainingTv.id

			params.bottomToBottom = it.container.id
			params.topToTop = it.container.id
			// Reassigning layoutParams makes the changed constraints take effect.
			it.unleashedNameTv.layoutParams = params

		}
	}

	// Set the center textual remaining value.
	fun setRemainingText(remaining: String) {
		binding?.remainingTv?.text = remaining
	}

	// Set the unit/product name label.
	fun setUnleashedName(name: String) {
		binding?.unleashedNameTv?.text = name
	}

	// Fade the video blink indicator in or out.
	fun setVideoBlinking(blink: Boolean) {
		binding?.videoBlinkView?.let { if (blink) it.fadeIn(200) else it.fadeOut(200) }
	}
}

/** Animates a label's text colour to newColor over duration milliseconds. */
private fun animateTextColor(view: TextView, newColor: Int, duration: Long) =
	view.animateTextColor(newColor, duration)

/*
 * The info bar's views under their roles; ev_meter_layout holds them under its own ids.
 */
private val EvMeterViewBinding.unleashedNameTv: TextView
	get() = label

private val EvMeterViewBinding.remainingTv: TextView
	get() = valueText

private val EvMeterViewBinding.batteryValueTextview: TextView
	get() = unitText

private val EvMeterViewBinding.videoBlinkView: View
	get() = footer
