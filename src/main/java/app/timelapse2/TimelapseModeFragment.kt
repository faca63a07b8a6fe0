/*
 * Gives HiltTimelapseFragment its view roles from FragmentMultipleHorizontalBinding, which is
 * aliased here as ComposeListItemBinding, and takes most of them from its includedBinding. Several
 * dependencies are injected into lateinit fields. initUi runs the base setup, then removes the
 * bottom compose view from the layout and sets the title to the connect_cameras string through
 * ResourceProvider.
 */
package app.timelapse2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.gallery.VibrationHelper
import app.ui.binding.FragmentMultipleHorizontalBinding as ComposeListItemBinding
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.timelapseMode.MultipleCameraTimelapseModeViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.crashlytics.CrashlyticsManager
import table.EncodingTableManager

@AndroidEntryPoint
class TimelapseModeFragment :
    HiltTimelapseFragment<MultipleCameraTimelapseModeViewModel, ComposeListItemBinding>() {
    override val viewModel: MultipleCameraTimelapseModeViewModel by viewModels()

    @Inject
    lateinit var analyticsTracker: CameraSettingsProvider

    @Inject
    lateinit var settingsStore: EncodingTableManager

    @Inject
    lateinit var navigationController: VibrationHelper

    @Inject
    lateinit var cameraRepository: CrashlyticsManager

    @Inject
    lateinit var resourcesManager: ResourceProvider

    /**
     * The roles resolve to included-layout views with other ids, for example previewImage is
     * backButton and bottomComposeView is triggerButton. Keep these getters in step with the
     * layout.
     */
    override val previewImage: ImageView
        get() = binding.includedBinding.backButton
    override val topComposeView: ComposeView
        get() = binding.composeView
    override val counterText: TextView
        get() = binding.includedBinding.firmwareUpdateCounterTextview
    override val retryButton: ImageView
        get() = binding.includedBinding.hamburgerButton
    override val bottomComposeView: ComposeView
        get() = binding.includedBinding.triggerButton
    override val contentView: FrameLayout
        get() = binding.includedBinding.firmwareUpdateCounterContainer
    /**
     * The type is Void?, so the only possible value is null, and this fragment supplies no
     * optional image.
     */
    override val optionalImage: Void?
        get() = null

    override fun initUi() {
        // The base setup runs first, so the GONE visibility and the title below are applied after
        // it. GONE also frees the view's layout space, which INVISIBLE would not.
        super.initUi()
        bottomComposeView.visibility = View.GONE

        binding.titleText.text = resourcesManager.getString(R.string.connect_cameras)
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ComposeListItemBinding {
        return ComposeListItemBinding.inflate(inflater, container, false)
    }
}
