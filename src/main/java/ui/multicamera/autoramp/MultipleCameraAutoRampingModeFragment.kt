/*
 * Shows the multi-camera auto-ramping mode screen on top of a shared binding fragment. It gives
 * the base class its view model, an inflated binding, and the controls from the trigger layout,
 * and it reads them from the binding on each access. setUpViews runs the base setup, then hides
 * the trigger button and sets the header text.
 */
package ui.multicamera.autoramp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.autoRampMode.MultipleCameraAutoRampingModeViewModel
import app.crashlytics.CrashlyticsManager
import app.ui.binding.FragmentMultipleHorizontalBinding as ComposeListItemBinding
import app.ui.multicamera.MultipleCameraBindingFragment as BaseBindingFragment
import app.devices.ResourceProvider
import app.gallery.VibrationHelper
import app.camera.settings.CameraSettingsProvider
import table.EncodingTableManager

class MultipleCameraAutoRampingModeFragment : BaseBindingFragment<MultipleCameraAutoRampingModeViewModel, ComposeListItemBinding>() {

    lateinit var analytics: CameraSettingsProvider

    lateinit var preferences: EncodingTableManager

    lateinit var navigator: VibrationHelper

    lateinit var toaster: CrashlyticsManager

    /**
     * Its only use here is looking up the header string in setUpViews.
     */
    @javax.inject.Inject lateinit var resourcesManager: ResourceProvider

    private val viewModelDelegate: MultipleCameraAutoRampingModeViewModel by viewModels()
    override val viewModel: MultipleCameraAutoRampingModeViewModel get() = viewModelDelegate
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ComposeListItemBinding {
        return ComposeListItemBinding.inflate(inflater, container, false)
    }

    /**
     * Returning null means this screen gives the base class no empty-state view.
     */
    override val emptyStateView: Void? get() = null
    /**
     * These getters read the binding on every call, so they are only valid while the binding
     * exists.
     */
    override val backButton: ImageView get() = binding.triggerLayout.backButton
    override val hamburgerButton: ImageView get() = binding.triggerLayout.hamburgerButton
    override val triggerButton: ComposeView get() = binding.triggerLayout.triggerButton
    override val firmwareUpdateCounterContainer: FrameLayout get() = binding.triggerLayout.firmwareUpdateCounterContainer
    override val firmwareUpdateCounterTextView: TextView get() = binding.triggerLayout.firmwareUpdateCounterTextview
    override val camerasListView: ComposeView get() = binding.camerasListview

    override fun setUpViews() {
        super.setUpViews()
        // Set after super.setUpViews(), so the trigger button is hidden even if the base setup
        // made it visible.
        triggerButton.visibility = View.GONE
        binding.headerTextView.text = resourcesManager.getString(R.string.ramp_mode_header)
    }
}
