/*
 * Video-mode camera screen that inflates PickerScreenBinding and passes its views to
 * BaseCameraFragment through getter overrides. For the optional icon, text, compose and recycler
 * slots it returns null. The view model comes from viewModels(). The theme, settings provider,
 * resources and crash-reporting fields are filled by field injection. setupObservers adds one
 * observer that passes the view model's blinking state to the camera info view.
 */
package app.videomode

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.crashlytics.CrashlyticsManager
import app.devices.ResourceProvider
import app.devices.ThemeValues
import app.ui.binding.PickerScreenBinding
import app.camera.settings.CameraSettingsProvider as UiDataProvider
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import com.jallalio.unleashed.presentation.ui.fragments.main.videoMode.VideoModeViewModel
import javax.inject.Inject

class VideoModeFragment :
    BaseCameraFragment<VideoModeViewModel, PickerScreenBinding>() {

    @Inject
    protected lateinit var uiStrings: ThemeValues

    @Inject
    override lateinit var uiDataProvider: UiDataProvider

    @Inject
    override lateinit var resourcesManager: ResourceProvider

    @Inject
    override lateinit var crashlyticsManager: CrashlyticsManager

    /**
     * Created by viewModels() on first access and scoped to this fragment, so every getViewModel
     * call returns the same instance.
     */
    private val videoModeViewModel: VideoModeViewModel by viewModels()

    override fun getViewModel(): VideoModeViewModel {
        return videoModeViewModel
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): PickerScreenBinding = PickerScreenBinding.inflate(inflater, container, false)

    /**
     * This layout has no optional icon, so the base class receives null for this slot.
     */
    override fun getOptionalIcon(): ImageView? = null

    /**
     * Each getter looks its view up through requireBinding on every call and does not keep it in a
     * field.
     */
    override fun getMessageListContainer(): ComposeView = requireBinding.messageListContainerCompose

    override fun getTriggerButton(): ComposeView = requireBinding.triggerLayout.triggerButton

    override fun getCameraInfoView(): CameraInfoView = requireBinding.adjust1.cameraInfoView

    override fun getGridView(): GridView = requireBinding.adjust1.gridView1

    override fun getInfoMessageCompose(): ComposeView = requireBinding.infoMessageCompose

    override fun getHeaderTextView(): TextView = requireBinding.headerTextView

    override fun getBackButton(): ImageView = requireBinding.triggerLayout.backButton

    override fun getErrorWarningView(): ImageView = requireBinding.errorWarningView

    override fun getPickerView(): PickerView = requireBinding.pickerView

    override fun getOptionalText(): TextView? = null

    override fun getOptionalCompose(): ComposeView? = null

    override fun getFirmwareUpdateCounterTextView(): TextView = requireBinding.triggerLayout.firmwareUpdateCounterTextview

    override fun getFirmwareUpdateCounterContainer(): FrameLayout = requireBinding.triggerLayout.firmwareUpdateCounterContainer

    override fun getOptionalRecycler(): RecyclerView? = null

    override fun getHamburgerButton(): ImageView = requireBinding.triggerLayout.hamburgerButton

    override fun setupObservers() {
        // The base class observers are registered first, then the blinking observer is added.
        super.setupObservers()

        // Each emitted blinking value is passed straight to the view that getCameraInfoView
        // returns.
        observeLiveData(getViewModel().getBlinking()) {
            getCameraInfoView().setVideoBlinking(it)
        }
    }
}
