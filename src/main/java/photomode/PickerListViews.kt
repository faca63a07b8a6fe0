package photomode

import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import app.ui.binding.CameraInfoBinding2
import app.ui.binding.ComposeDetailBinding
import app.ui.binding.PickerListBinding
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.SmoothRecyclerView

/*
 * The photo screen's names for the views of PickerListBinding: the preview include is the camera
 * info bar with the settings grid, the controls include is the trigger bar with the gallery and
 * live view buttons, and the recycler is the thumbnail carousel.
 */

internal val PickerListBinding.adjust1: CameraInfoBinding2 get() = previewBinding
internal val PickerListBinding.triggerLayout: ComposeDetailBinding get() = controlsBinding
internal val PickerListBinding.messageListContainerCompose: ComposeView get() = composeFirst
internal val PickerListBinding.infoMessageCompose: ComposeView get() = composeSecond
internal val PickerListBinding.headerTextView: TextView get() = textView
internal val PickerListBinding.errorWarningView: ImageView get() = imageView
internal val PickerListBinding.thumbnailRecyclerView: SmoothRecyclerView get() = recyclerView

internal val CameraInfoBinding2.cameraInfoView: CameraInfoView get() = cameraInfo
internal val CameraInfoBinding2.gridView1: GridView get() = gridView

internal val ComposeDetailBinding.triggerButton: ComposeView get() = settingPreviewComposeview
internal val ComposeDetailBinding.backButton: ImageView get() = composeBackgroundImage
internal val ComposeDetailBinding.galleryButton: ImageView get() = composeIcon
internal val ComposeDetailBinding.hamburgerButton: ImageView get() = composeRowIndicator
internal val ComposeDetailBinding.firmwareUpdateCounterContainer: FrameLayout get() = composeBackground
internal val ComposeDetailBinding.firmwareUpdateCounterTextview: TextView get() = composeDescription
internal val ComposeDetailBinding.liveViewButton: TextView get() = composeTimeRemaining
