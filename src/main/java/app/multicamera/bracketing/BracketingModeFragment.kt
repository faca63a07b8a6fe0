/*
 * Supplies the bracketing-mode screen by filling in the hooks of the generic multi-camera trigger
 * fragment. It names its view model and binding types, inflates the layout, and hands the base
 * class the views it asks for: the back, hamburger and trigger buttons, the camera list and the
 * firmware update counter. Hilt injects the view model's dependencies and the lateinit fields.
 */
package app.multicamera.bracketing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.crashlytics.CrashlyticsManager
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.gallery.VibrationHelper
import app.ui.binding.FragmentMultipleHorizontalBinding as ComposeHeaderBinding
import app.ui.multicamera.MultipleCameraTriggerFragment as BaseCameraFragment
import com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.bracketingMode.MultipleCameraBracketingModeViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import table.EncodingTableManager

@AndroidEntryPoint
class BracketingModeFragment : BaseCameraFragment<MultipleCameraBracketingModeViewModel,ComposeHeaderBinding>(){


    /**
     * Overridden as a constant null of type Nothing?, so this subclass supplies no value here.
     */
    override val nullFragmentView: Nothing? = null
    /**
     * Scoped to this fragment through viewModels() and created lazily on first access.
     */
    override val viewModel: MultipleCameraBracketingModeViewModel by viewModels()

    /**
     * Field-injected by Hilt; reading any of these before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var cameraSettings: CameraSettingsProvider
    @Inject lateinit var bracketingPreferences: EncodingTableManager
    @Inject lateinit var cameraRepository: VibrationHelper
    @Inject lateinit var deviceCapabilities: CrashlyticsManager
    @Inject lateinit var analyticsTracker: ResourceProvider



// ui elements that will be used
    override fun getBackButton(): ImageView = B.triggerLayout.backButton

    override fun getCamerasListView(): ComposeView = B.camerasListview


    override fun getFirmwareUpdateCounterTextView(): TextView = B.triggerLayout.firmwareUpdateCounterTextview

    override fun getHamburgerButton(): ImageView = B.triggerLayout.hamburgerButton
    override fun getTriggerButton(): ComposeView = B.triggerLayout.triggerButton



    /**
     * Runs the base behaviour first, then sets the trigger button to GONE so it also gives up its
     * layout space.
     */
    override fun hideTriggerButton() {
        super.hideTriggerButton()
        getTriggerButton().visibility = View.GONE
    }
    override fun getFirmwareUpdateCounterContainer(): FrameLayout = B.triggerLayout.firmwareUpdateCounterContainer

    // binding class for the layout
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ComposeHeaderBinding {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        return ComposeHeaderBinding.inflate(inflater, container, false)
    }

}
