/*
 * Supplies the base fragment with the views it drives, each read from the binding that
 * inflateBinding creates, along with a view model obtained through viewModels(). The trigger
 * button and camera list are ComposeViews, while the hamburger, back button and firmware counter
 * views all sit inside the nested triggerLayout. Every getter reads binding, so each one can only
 * be used after inflation. observeViewModel adds an observation of recordingFlag after the ones
 * the base class sets up.
 */
package multicamera.videomode

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.gallery.VibrationHelper
import app.crashlytics.CrashlyticsManager
import app.ui.binding.FragmentMultipleHorizontalBinding as ComposeTextBinding
import app.ui.multicamera.MultipleCameraGetterFragment as BaseViewModelFragment
import com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.videoMode.MultipleVideoModeViewModel
import javax.inject.Inject
import table.EncodingTableManager

/**
 * Multi-Camera control fragment
 */
class MultipleVideoModeFragment : BaseViewModelFragment<MultipleVideoModeViewModel, ComposeTextBinding>() {

    /**
     * Each lateinit field throws UninitializedPropertyAccessException if it is read before
     * injection has filled it.
     */
    @Inject
    lateinit var networkMonitor: CrashlyticsManager

    @Inject
    lateinit var resourcesManager: ResourceProvider

    @Inject
    lateinit var appConfig: CameraSettingsProvider

    @Inject
    lateinit var dialogManager: VibrationHelper

    @Inject
    lateinit var imageLoader: EncodingTableManager

    /**
     * viewModels() creates the view model lazily on first access, scoped to this fragment, and
     * keeps it across configuration changes.
     */
    override val viewModel: MultipleVideoModeViewModel by viewModels()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ComposeTextBinding {
        // Passing false for attachToParent returns the inflated hierarchy without adding it to
        // container; the fragment framework attaches it later.
        return ComposeTextBinding.inflate(inflater,container,false)
    }


    override fun getTriggerButton(): ComposeView {
        return binding.triggerLayout.triggerButton
    }

    override fun getCamerasListView(): ComposeView {
        return binding.camerasListview
    }

    override fun getHamburgerButton(): ImageView {
        return binding.triggerLayout.hamburgerButton
    }

    /**
     * The Nothing? return type permits only null, so this screen never provides a view for that
     * slot.
     */
    override fun getUnusedView(): Nothing? {
        return null
    }

    override fun getBackButton(): ImageView {
        return binding.triggerLayout.backButton
    }

    override fun getFirmwareUpdateCounterContainer(): FrameLayout {
        return binding.triggerLayout.firmwareUpdateCounterContainer
    }

    override fun getFirmwareUpdateCounterTextView(): TextView {
        return binding.triggerLayout.firmwareUpdateCounterTextview
    }

    override fun observeViewModel() {
        // The base class's observations are registered first, and recordingFlag is observed in
        // addition to them.
        super.observeViewModel()
        observe(viewModel.recordingFlag) {
        }
    }
}
