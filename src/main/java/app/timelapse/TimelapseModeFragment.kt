/*
 * Binds the timelapse mode screen to its base fragment by filling in what the base declares
 * abstract. Four dependencies arrive by field injection as overrides of base properties, and the
 * view model comes from the fragment-scoped viewModels delegate. Each view role the base asks for
 * resolves to a view in the CameraScreenBinding layout. The view getters look up on every access
 * instead of keeping references, and roles this layout lacks, along with the adapter, are answered
 * with null.
 */
package app.timelapse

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
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.devices.ThemeValues
import app.layout.TimelapseSettingsManager
import app.ui.binding.CameraScreenBinding
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingsArrowView
import com.jallalio.unleashed.presentation.ui.fragments.main.intervalometer.TimelapseModeViewModel
import javax.inject.Inject
import ui.adapters.SelectableValueAdapter

/**
 * Timelapse (intervalometer) mode screen.
 * Supplies the base fragment with its dependencies and the views of its layout.
 */
class TimelapseModeFragment: InjectableFragment<TimelapseModeViewModel, CameraScreenBinding>() {

    /**
     * Injected overrides of abstract base properties; any read before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    override lateinit var timelapseSettingsHelper: TimelapseSettingsManager

    @Inject
    override lateinit var uiDataProvider: CameraSettingsProvider

    @Inject
    override lateinit var crashlyticsManager: CrashlyticsManager

    @Inject
    override lateinit var resourcesManager: ResourceProvider

    @Inject
    protected lateinit var themeValues: ThemeValues

    /**
     * Created lazily on first access and scoped to this fragment, so the same instance survives
     * configuration changes.
     */
    private val viewModel : TimelapseModeViewModel by viewModels()

    override val gridView: GridView
        get() = B.cameraCenterLayout.gridView2

    /**
     * Null means this mode supplies no selectable-value adapter.
     */
    override fun onCreateAdapter(): SelectableValueAdapter? {
        return null
    }

    override val playbackView: TimelapseSettingContainerView
        get() = B.controlCenterIntervalLayout.resultContainerLayout

    override val bottomArrowView: TimelapseSettingsArrowView
        get() = B.controlCenterIntervalLayout.downArrow

    override val timeView: TimelapseSettingContainerView
        get() = B.controlCenterIntervalLayout.durationContainerLayout

    /**
     * Role names and view ids differ here: the count text is the firmware-update counter view, and
     * badgeView below is that view's container.
     */
    override val countText: TextView
        get() = B.triggerIntervalLayout.firmwareUpdateCounterTextview

    override val framerateView: TimelapseSettingContainerView
        get() = B.controlCenterIntervalLayout.framerateContainerLayout

    /**
     * The primary and secondary buttons map to the back and hamburger buttons of the trigger
     * layout.
     */
    override val primaryButton: ImageView
        get() = B.triggerIntervalLayout.backButton

    override val intervalView: TimelapseSettingContainerView
        get() = B.controlCenterIntervalLayout.intervalContainerLayout

    override val cameraInfoView: CameraInfoView
        get() = B.cameraCenterLayout.cameraInfoView

    override val shotsView: TimelapseSettingContainerView
        get() = B.controlCenterIntervalLayout.photosContainerLayout

    /**
     * This layout has no secondary icon, so null is returned; hintText and errorView below
     * likewise have none.
     */
    override val secondaryIcon: ImageView?
        get() = null

    override val secondaryButton: ImageView
        get() = B.triggerIntervalLayout.hamburgerButton

    override val hintText: TextView?
        get() = null

    override val titleText: TextView
        get() = B.headerTextView

    override val upperArrowView: TimelapseSettingsArrowView
        get() = B.controlCenterIntervalLayout.upperArrow

    /**
     * Declared nullable, unlike the other Compose roles, yet it still returns the top Compose view
     * here.
     */
    override val emptyStateView: ComposeView?
        get() = B.composeTop

    override val loadingView: ComposeView
        get() = B.intervalTimer

    override val messageListView: ComposeView
        get() = B.messageListCompose

    override val pickerView: PickerView
        get() = B.pickerView

    override val errorView: RecyclerView?
        get() = null

    override val imageView: ImageView
        get() = B.errorWarningView

    /**
     * The content role is filled by the trigger button, a ComposeView inside the trigger layout.
     */
    override val contentView: ComposeView
        get() = B.triggerIntervalLayout.triggerButton

    override val badgeView: FrameLayout
        get() = B.triggerIntervalLayout.firmwareUpdateCounterContainer

    /**
     * Override to return the TimeLapseViewModel.
     */
    override fun createViewModel(): TimelapseModeViewModel {
        // Hands back the delegate's instance, so repeated calls yield the same view model rather
        // than a new one.
        return viewModel
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CameraScreenBinding {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        return CameraScreenBinding.inflate(inflater, container, false)
    }
}
