package com.jallalio.unleashed.presentation.ui.customViews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.model.CameraIconGlyphs
import app.camera.settings.DensityUtils
import app.ui.binding.FooterLoadingBinding
import app.ui.compose.AnimatingSyncIcon
import com.jallalio.unleashed.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.roundToInt

// FooterLoadingBinding is the row's layout binding; its fields carry other names than the row's views.
private val FooterLoadingBinding.barcode: TextView get() = titleText
private val FooterLoadingBinding.leadingIcon: TextView get() = subtitleText
private val FooterLoadingBinding.editModeIndicator: TextView get() = captionTwo
private val FooterLoadingBinding.searchNavigationContainer: ConstraintLayout get() = contentLayout
private val FooterLoadingBinding.syncAnimation: ComposeView get() = composeHost
private val FooterLoadingBinding.trailingIcon: TextView get() = footerText

/**
 * A list row with a leading glyph, caption, barcode, edit indicator and trailing action. A Compose
 * icon stands in for the leading glyph while a sync animation runs.
 */
class ProjectRowView : ConstraintLayout {
	companion object {
	}

	enum class TrailingAction {
		NONE,
		CHEVRON,
		QR_CODE
	}

	// View state
	private var binding: FooterLoadingBinding? = null
	/**
	 * The composable collects this flow, so each value change recomposes the sync icon.
	 */
	private val syncActive = MutableStateFlow(false)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		bindViews(context)
	}

	// Initialize view binding and the compose-based sync animation.
	private fun bindViews(context: Context) {
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		binding = FooterLoadingBinding.inflate(inflater, this)
		binding?.syncAnimation?.setContent {
			val syncActiveState by syncActive.collectAsState()
			AnimatingSyncIcon(
				syncActiveState,
				infiniteRepeatable(tween(500, easing = LinearEasing), RepeatMode.Restart),
				24.dp
			) {}

			// Restore the glyph icon once the animation stops
			LaunchedEffect(syncActiveState) {
				// The effect restarts whenever the state changes. It also runs on first
				// composition with false, so the glyph shows first and the Compose icon stays
				// hidden.
				if (!syncActiveState) {
					hideSyncAnimation()
				}
			}
		}
	}

	// Check whether the leading icon is currently a sync/sync-auto glyph.
	private fun isSyncIconShown(): Boolean {
		// The animation replaces the glyph only when the leading text is one of the two sync
		// glyphs. Other icons never animate.
		return binding?.leadingIcon?.text == CameraIconGlyphs.Symbol20Sync.glyph || binding?.leadingIcon?.text == CameraIconGlyphs.Symbol20SyncAuto.glyph
	}

	// Swap the leading icon to compose-based animated sync icon.
	private fun showSyncAnimation() {
		if (binding == null || !isSyncIconShown()) return
		binding?.syncAnimation?.visibility = VISIBLE
		binding?.leadingIcon?.visibility = GONE
	}

	// Hide compose sync icon and restore glyph icon.
	private fun hideSyncAnimation() {
		if (binding == null) return
		binding?.syncAnimation?.visibility = GONE
		binding?.leadingIcon?.visibility = VISIBLE
	}

	// Style the main row container and optional tint.
	fun setContainerBackground(colorFilter: ColorStateList?, enabled: Boolean) {
		binding?.apply {
			this.bottomLayout.setBackgroundResource(if (enabled) R.drawable.ripple else R.drawable.ripple_content)
			if (colorFilter != null) {
				// Only the default color of the state list is used, so per-state colors are
				// ignored.
				this.bottomLayout.background?.setColorFilter(colorFilter.defaultColor, PorterDuff.Mode.SRC_ATOP)
			} else {
				this.bottomLayout.background?.clearColorFilter()
			}
		}
	}

	// Show/hide the edit indicator (optionally keeping layout space).
	fun setEditModeIndicatorVisibility(show: Boolean, preserveLayout: Boolean) {
		binding?.apply {
			// Handle edit indicator visibility
			if (preserveLayout && show) {
				// Hide the indicator but preserve its space
				this.editModeIndicator.visibility = INVISIBLE
			} else {
				// Normal visibility behavior
				this.editModeIndicator.visibility = if (show) VISIBLE else GONE
			}
		}
	}

	// Configure trailing footer action icon and its click target.
	fun setTrailingAction(action: TrailingAction, listener: (View) -> Unit)
	{
		binding?.apply {
			// Configure footer icon based on action
			val (glyph, marginEnd) = when (action) {
				// NONE clears the glyph and margin, but the listener below is still attached.
				TrailingAction.NONE -> "" to 0
				// The margins are converted from dp to whole pixels: 0 for the chevron, 8 dp for
				// the QR code.
				TrailingAction.CHEVRON -> CameraIconGlyphs.Symbol20NoBGChevronRight.glyph to DensityUtils.dpToPx(context, 0.0f).roundToInt()
				TrailingAction.QR_CODE -> CameraIconGlyphs.Symbol20xQrCode.glyph to DensityUtils.dpToPx(context, 8.0f).roundToInt()
			}

			// Apply layout parameters
			val params = this.trailingIcon.layoutParams as ViewGroup.MarginLayoutParams?
			params?.marginEnd = marginEnd
			// The margin is applied only when the params are reassigned to the view.
			this.trailingIcon.layoutParams = params

			// Configure UI components
			this.trailingIcon.text = glyph
			this.trailingIcon.setOnClickListener(listener)
		}
	}

	// Show/hide the barcode text above the caption.
	fun setBarcodeVisibility(isVisible: Boolean) {
		binding?.apply {
			this.barcode.visibility = if (isVisible) VISIBLE else GONE
		}
	}

	// Enable or disable clicks on the row and its container.
	fun setIsEnabled(isEnabled: Boolean) {
		binding?.apply {
			// Clicks are gated at two levels: the root's clickability and the enabled state of the
			// inner container.
			this.root.isClickable = isEnabled
			this.bottomLayout.isEnabled = isEnabled
		}
	}

	// Start/stop the Compose sync animation.
	fun setIsSyncAnimationActive(isSyncAnimationActive: Boolean) {
		// The flow is updated first so the composable animates before the glyph is swapped out.
		// Turning the animation off while a sync glyph is shown is left to the LaunchedEffect.
		syncActive.value = isSyncAnimationActive
		if (isSyncAnimationActive && isSyncIconShown()) {
			showSyncAnimation()
		} else if (!isSyncIconShown()) {
			hideSyncAnimation()
		}
	}

	// Set the item's barcode label above the main caption.
	fun setItemBarcode(barcode: String?) {
		binding?.apply {
			this.barcode.text = barcode
		}
	}

	// Set the barcode label color.
	fun setItemBarcodeColor(color: ColorStateList) {
		binding?.apply {
			this.barcode.setTextColor(color)
		}
	}

	// Draw the selection indicator.
	fun setItemSelected(isChanged: Boolean) {
		binding?.apply {
			// True shows the filled dot and false shows the empty circle.
			this.editModeIndicator.text = if (isChanged) {
				CameraIconGlyphs.Symbol20CircleDot.glyph
			} else {
				CameraIconGlyphs.Symbol20CircleEmpty.glyph
			}
		}
	}

	// Set the main caption text for the item.
	fun setItemTitle(value: String) {
		binding?.apply {
			this.captionOne.text = value
		}
	}

	// Set caption text color.
	fun setItemTitleColor(color: ColorStateList) {
		binding?.apply {
			this.captionOne.setTextColor(color)
		}
	}

	// Assign the left glyph icon shown next to the caption.
	fun setLeadingIcon(icon: CameraIconGlyphs?) {
		binding?.apply {
			// A null icon clears the leading text. After that, no sync animation can show.
			this.leadingIcon.text = icon?.glyph ?: ""
		}
	}

	// Set click handler for the leading icon.
	fun setLeadingIconClickListener(listener: (View) -> Unit) {
		binding?.apply {
			this.leadingIcon.setOnClickListener(listener)
		}
	}

	// Set tint for the leading icon glyph.
	fun setLeadingIconColor(color: ColorStateList) {
		binding?.apply {
			this.leadingIcon.setTextColor(color)
		}
	}

	// Set the search match counter label (e.g., 2/5).
	fun setSearchNavigationText(text: String?) {
		binding?.apply {
			this.counterText.text = text
		}
	}

	// Show/hide the search navigation container area.
	fun setSearchNavigationVisibility(isVisible: Boolean) {
		binding?.apply {
			this.searchNavigationContainer.visibility = if (isVisible) VISIBLE else GONE
		}
	}

	// Set click handler for the trailing chevron/QR action.
	fun setTrailingIconClickListener(listener: (View) -> Unit) {
		binding?.apply {
			this.trailingIcon.setOnClickListener(listener)
		}
	}

	// Show/hide the trailing icon.
	fun setTrailingIconVisibility(isVisible: Boolean) {
		binding?.apply {
			this.trailingIcon.visibility = if (isVisible) VISIBLE else GONE
		}
	}

	// Set the leading glyph text.
	fun setLeadingIcon(value: String) {
		binding?.apply {
			this.leadingIcon.text = value
		}
	}
}
