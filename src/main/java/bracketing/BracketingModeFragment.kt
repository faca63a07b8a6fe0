/*
 * Binds the bracketing-mode screen to BracketingModeViewModel and hands the base fragment concrete
 * views from the ProjectDetailBinding2 layout, or null where this layout has none.
 * getControlViewForType and updateControlCenterStatus apply the same rule: an enabled
 * BracketingState shows the expanded settings panel, and any other state shows the collapsed
 * single-line row. The Busy state also swaps some expanded entries. initUI fills two Compose
 * hosts: a progress display fed by three view-model flows, and a warning banner that appears only
 * while warningFlow holds a message. Click listeners send the chosen setting type to
 * viewModel.selectSetting, and intents from the view model start activities.
 */
package bracketing

import app.crashlytics.CrashlyticsManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import com.jallalio.unleashed.presentation.ui.customViews.SettingView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView
import com.jallalio.unleashed.presentation.ui.fragments.main.bracketing.BracketingModeViewModel
import app.ui.compose.BasicFeatureBlocker
import dagger.hilt.android.AndroidEntryPoint
import app.ui.binding.ProjectDetailBinding2
import ui.grid.GridState
import app.layout.TimelapseSettingsManager
import javax.inject.Inject
import app.camera.model.TimelapseSetting
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider as ResourcesManager
import app.devices.ThemeValues
import ui.ramping.BaseRampingModeViewModel as BaseIntervalViewModel

@AndroidEntryPoint
class BracketingModeFragment : BaseIntervalFragment<BracketingModeViewModel, ProjectDetailBinding2>() {

    /**
     * Each view property is a getter that reads from binding on every access, so it always refers
     * to the currently inflated layout rather than a cached view.
     */
    override val gridView: GridView get() = binding.cameraCenterLayout.gridView3
    /**
     * Returning null, typed Nothing? where no view type is needed, declares that this layout
     * supplies none of those views.
     */
    override val recyclerView: RecyclerView? get() = null
    override val backButton: ImageView get() = binding.triggerIntervalLayout.backButton
    override val headerIcon: ImageView? get() = null
    override val headerTextView: TextView get() = binding.headerTextView
    override val hamburgerButton: ImageView get() = binding.triggerIntervalLayout.hamburgerButton

    override val cameraInfoView: CameraInfoView get() = binding.cameraCenterLayout.cameraInfoView
    override val triggerUpdateCounterContainer: FrameLayout get() = binding.triggerIntervalLayout.firmwareUpdateCounterContainer
    override val updateCounterTextView: TextView get() = binding.triggerIntervalLayout.firmwareUpdateCounterTextview
    override val infoMessageView: ComposeView get() = binding.infoMessageCompose
    override val messageListView: ComposeView get() = binding.messageListCompose
    override val progressView: Nothing? get() = null
    /**
     * Progress is drawn through this Compose host, filled in initUI, which is why progressView
     * above is null.
     */
    override val progressComposeView: ComposeView get() = binding.bracketingProgressComposeContainer
    override val subtitleView: TextView? get() = null
    override val errorView: Nothing? get() = null
    override val pickerView: PickerView get() = binding.pickerView
    override val timerView: Nothing? get() = null
    override val selectorView: Nothing? get() = null
    override val overlayView: Nothing? get() = null
    override val hintView: Nothing? get() = null
    override val statusView: Nothing? get() = null
    override val errorWarningView: ImageView get() = binding.errorWarningView
    override val triggerButton: ComposeView get() = binding.triggerIntervalLayout.triggerButton
    override val showLimitsGroup: ConstraintLayout get() = binding.cameraCenterLayout.showLimitsGroup

    @Inject
    override lateinit var uiDataProvider: CameraSettingsProvider

    @Inject
    protected lateinit var settingsHelper: ThemeValues

    @Inject
    override lateinit var crashlyticsManager: CrashlyticsManager

    @Inject
    override lateinit var resourcesManager: ResourcesManager

    @Inject
    override lateinit var timelapseSettingsHelper: TimelapseSettingsManager

    /**
     * The view model is scoped to this fragment and created lazily on first access.
     */
    override val viewModel: BracketingModeViewModel by viewModels()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ProjectDetailBinding2 {
        // Passing false keeps the inflated root out of container, leaving the fragment machinery
        // to attach it.
        return ProjectDetailBinding2.inflate(inflater, container, false)
    }

    /**
     * These getters name the entries of the expanded panel and of the collapsed row, which
     * getControlViewForType, updateControlCenterStatus and setupClickListeners all address.
     */
    private val bracketingSettingsExpandedStep: TimelapseSettingContainerView get() = binding.bracketingSettingsExpanded.stepSizeContainerLayout
    private val bracketingSettingsExpandedFocusStep: TimelapseSettingContainerView get() = binding.bracketingSettingsExpanded.focusStepSizeContainerLayout
    private val bracketingSettingsExpandedType: TimelapseSettingContainerView get() = binding.bracketingSettingsExpanded.bracketingTypeContainerLayout
    private val bracketingSettingsCollapsedLeft: TimelapseSettingContainerView get() = binding.bracketingSettingsCollapsed.leftContainerLayout
    private val bracketingSettingsCollapsedRight: TimelapseSettingContainerView get() = binding.bracketingSettingsCollapsed.rightContainerLayout
    private val bracketingSettingsExpandedShots: TimelapseSettingContainerView get() = binding.bracketingSettingsExpanded.shotsContainerLayout
    private val bracketingSettingsExpandedDirection: TimelapseSettingContainerView get() = binding.bracketingSettingsExpanded.directionContainerLayout
    private val bracketingSettingsExpandedOrder: TimelapseSettingContainerView get() = binding.bracketingSettingsExpanded.adjustmentOrderContainerLayout

    // While bracketing is not enabled, type and shots are shown in the collapsed row
    override fun getControlViewForType(type: TimelapseSetting.SettingType): SettingView? {
        // The state is read once at call time, so the choice of view reflects the status at this
        // moment and is not updated later.
        val settingState = viewModel.controlCenterStatus.value

        return when {
              // For example, while the status is not a BracketingState, or is one that is not
              // enabled, BRACKETING_TYPE resolves to the collapsed left entry.
              type == TimelapseSetting.SettingType.BRACKETING_TYPE
                    && (settingState !is BracketingModeViewModel.BracketingState || !settingState.isEnabled()) -> bracketingSettingsCollapsedLeft
              type == TimelapseSetting.SettingType.BRACKETING_SHOTS &&
                      (settingState !is BracketingModeViewModel.BracketingState || !settingState.isEnabled()) -> bracketingSettingsCollapsedRight
             else -> super.getControlViewForType(type) ?: when (type) {
                TimelapseSetting.SettingType.BRACKETING_TYPE -> bracketingSettingsExpandedType
                TimelapseSetting.SettingType.STEP_SIZE -> bracketingSettingsExpandedStep
                TimelapseSetting.SettingType.FOCUS_STEP_SIZE -> bracketingSettingsExpandedFocusStep
                TimelapseSetting.SettingType.BRACKETING_SHOTS -> bracketingSettingsExpandedShots
                TimelapseSetting.SettingType.DIRECTION -> bracketingSettingsExpandedDirection
                TimelapseSetting.SettingType.ADJUSTMENT_ORDER -> bracketingSettingsExpandedOrder
                else -> null
            }
        }
    }

    /**
     * The base setup runs first, so the base views exist before the Compose content below is
     * attached.
     */
    override fun initUI() {
        super.initUI()

        progressComposeView.setContent {
            // The three flows are passed unwrapped, and bracketingProgress is left to collect
            // them.
            bracketingProgress(
                viewModel.shotCountFlow,
                viewModel.remainingShotsFlow,
                viewModel.directionFlow1
            )
        }


        binding.warningComposeView.setContent {
            // collectAsState recomposes this block whenever warningFlow emits.
            val warning by viewModel.warningFlow.collectAsState()
            // A null warning composes nothing, which hides the banner. A message shows it, and its
            // alternative action opens the product page through the view model.
            warning?.let { message ->
                BasicFeatureBlocker(
                    descriptionText = message,
                    true,
                    false,
                    null,
                    Modifier.fillMaxWidth().background(colorResource(2131034150)),
                    onCloseClicked = {  },
                    onAlternativeActionClicked = viewModel::openProductPage
                )
            }
        }
    }

    /**
     * The base update runs first, and the visibilities set below override anything it set on the
     * same views.
     */
    override fun updateControlCenterStatus(controlCenterStatus: BaseIntervalViewModel.ControlCenterStatus) {
        super.updateControlCenterStatus(controlCenterStatus)

        // This condition and the next are the same test with opposite results, so exactly one of
        // the collapsed row and the expanded panel is visible.
        binding.bracketingSettingsCollapsed.singleLineSettingsContainer.visibility =
            if (controlCenterStatus is BracketingModeViewModel.BracketingState && controlCenterStatus.isEnabled()) View.GONE
            else View.VISIBLE

        binding.bracketingSettingsExpanded.innerTimelapseLayoutContainer.visibility =
            if (controlCenterStatus is BracketingModeViewModel.BracketingState && controlCenterStatus.isEnabled()) View.VISIBLE
            else View.GONE

        // The limits group needs both conditions. A visible grid while Busy hides it, and a hidden
        // grid hides it in any state.
        showLimitsGroup.visibility =
            if (controlCenterStatus.gridState == GridState.Visible
                && controlCenterStatus != BracketingModeViewModel.BracketingState.Busy
            ) View.VISIBLE
            else View.GONE

        // While Busy, the adjustment-order entry and the divider below are both hidden together.
        bracketingSettingsExpandedOrder.visibility =
            if (controlCenterStatus != BracketingModeViewModel.BracketingState.Busy) View.VISIBLE
            else View.GONE

        binding.bracketingSettingsExpanded.horizontalLineDown.visibility =
            if (controlCenterStatus != BracketingModeViewModel.BracketingState.Busy) View.VISIBLE
            else View.GONE


        // The focus step and the step size swap on Busy. While Busy only the focus step shows,
        // otherwise only the step size shows, so exactly one is ever visible.
        bracketingSettingsExpandedFocusStep.visibility =
            if (controlCenterStatus == BracketingModeViewModel.BracketingState.Busy) View.VISIBLE
            else View.GONE

        bracketingSettingsExpandedStep.visibility =
            if (controlCenterStatus == BracketingModeViewModel.BracketingState.Busy) View.GONE
            else View.VISIBLE
    }

    /**
     * The base observers are registered first. Each Intent emitted on openIntentEvent is then
     * launched with startActivity.
     */
    override fun observeEvents() {
        super.observeEvents()

        observeIntent(viewModel.openIntentEvent) { intent ->
            startActivity(intent)
        }
    }

    /**
     * The collapsed left entry and the expanded type entry both select BRACKETING_TYPE. Likewise
     * the collapsed right entry and the expanded shots entry both select BRACKETING_SHOTS,
     * matching the pairs in getControlViewForType.
     */
    override fun setupClickListeners() {
        super.setupClickListeners()

        bracketingSettingsExpandedStep.setOnClickListener { viewModel.selectSetting(TimelapseSetting.SettingType.STEP_SIZE) }
        bracketingSettingsExpandedFocusStep.setOnClickListener { viewModel.selectSetting(TimelapseSetting.SettingType.FOCUS_STEP_SIZE) }
        bracketingSettingsExpandedType.setOnClickListener { viewModel.selectSetting(TimelapseSetting.SettingType.BRACKETING_TYPE) }
        bracketingSettingsCollapsedLeft.setOnClickListener { viewModel.selectSetting(TimelapseSetting.SettingType.BRACKETING_TYPE) }
        bracketingSettingsCollapsedRight.setOnClickListener { viewModel.selectSetting(TimelapseSetting.SettingType.BRACKETING_SHOTS) }
        bracketingSettingsExpandedShots.setOnClickListener { viewModel.selectSetting(TimelapseSetting.SettingType.BRACKETING_SHOTS) }
        bracketingSettingsExpandedDirection.setOnClickListener { viewModel.selectSetting(TimelapseSetting.SettingType.DIRECTION) }
        bracketingSettingsExpandedOrder.setOnClickListener { viewModel.selectSetting(TimelapseSetting.SettingType.ADJUSTMENT_ORDER) }
    }
}
