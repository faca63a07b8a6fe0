/*
 * Maps the video screen's names onto PickerScreenBinding and its two included bindings as
 * read-only extension properties, each returning the binding's own view with no lookup or copy, in
 * the view types BaseCameraFragment's getters return.
 */
package app.videomode

import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import app.ui.binding.CameraInfoBinding2
import app.ui.binding.ComposeItemBinding
import app.ui.binding.PickerScreenBinding
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.PickerView

/*
 * The video screen's names for the views of PickerScreenBinding: the header include is the camera
 * info bar with the settings grid, the footer include is the trigger bar.
 */

internal val PickerScreenBinding.adjust1: CameraInfoBinding2 get() = header
internal val PickerScreenBinding.triggerLayout: ComposeItemBinding get() = footer
internal val PickerScreenBinding.messageListContainerCompose: ComposeView get() = primaryCompose
internal val PickerScreenBinding.infoMessageCompose: ComposeView get() = secondaryCompose
internal val PickerScreenBinding.headerTextView: TextView get() = title
internal val PickerScreenBinding.errorWarningView: ImageView get() = icon
internal val PickerScreenBinding.pickerView: PickerView get() = picker

/**
 * The header's camera info and grid give the non-null info bar and settings grid.
 */
internal val CameraInfoBinding2.cameraInfoView: CameraInfoView get() = cameraInfo
internal val CameraInfoBinding2.gridView1: GridView get() = gridView

internal val ComposeItemBinding.triggerButton: ComposeView get() = settingPreviewComposeview
/**
 * The footer's two image views serve as the back and hamburger buttons, and its background frame
 * and description text as the firmware update counter.
 */
internal val ComposeItemBinding.backButton: ImageView get() = composeBackgroundImage
internal val ComposeItemBinding.hamburgerButton: ImageView get() = composeRowIndicator
internal val ComposeItemBinding.firmwareUpdateCounterContainer: FrameLayout get() = composeBackground
internal val ComposeItemBinding.firmwareUpdateCounterTextview: TextView get() = composeDescription
