/*
 * Fits a picker-panel layout into the shared timelapse settings screen: each getter hands the base
 * fragment one view from the generated binding, and the rest of the file decides where each
 * setting is shown. Two states of the view model's control center status drive the choice.
 * LockedState expands the timelapse section, and ReadyState expands the advanced section.
 * getSettingContainerForType picks the container that matches that state, and
 * onControlCenterStatusChanged shows or hides the matching sections. The click listeners send the
 * user's choice back through viewModel.selectSetting.
 */
package fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import app.camera.model.TimelapseSetting

import app.camera.settings.CameraSettingsProvider

import app.devices.ThemeValues
import app.devices.ResourceProvider

import app.layout.TimelapseSettingsManager

import app.ui.binding.PickerPanelBinding

import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import com.jallalio.unleashed.presentation.ui.customViews.SettingView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingsArrowView
import com.jallalio.unleashed.presentation.ui.fragments.main.autoramping.AutoRampingModeViewModel

import app.crashlytics.CrashlyticsManager
import javax.inject.Inject

import ui.ramping.BaseRampingModeViewModel

class AutoRampingModeFragment : TimelapseSettingsBaseFragment<AutoRampingModeViewModel, PickerPanelBinding>() {

    /**
     * Scoped to this fragment and created lazily on first access, so the same instance serves the
     * status reads and the click handlers.
     */
    override val viewModel by viewModels<AutoRampingModeViewModel>()

    @Inject override lateinit var uiDataProvider: CameraSettingsProvider

    @Inject override lateinit var crashlyticsManager: CrashlyticsManager

    @Inject protected lateinit var analyticsManager: ThemeValues

    @Inject override lateinit var timelapseSettingsHelper: TimelapseSettingsManager

    @Inject override lateinit var resourcesManager: ResourceProvider

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): PickerPanelBinding {
        // attachToParent is false because the fragment framework adds the returned root view to
        // the container itself.
        return PickerPanelBinding.inflate(inflater, container, false)
    }

    /**
     * These getters read binding on every call, so they are only valid between view creation and
     * view destruction.
     */
    override fun getCameraGridView(): GridView = binding.cameraCenterLayout.gridView3

    override fun getTriggerIntervalContainer(): FrameLayout = binding.triggerIntervalLayout.updateCounterContainer

    override fun getBackButton(): ImageView = binding.triggerIntervalLayout.backButton

    override fun getHamburgerButton(): ImageView = binding.triggerIntervalLayout.hamburgerButton

    override fun getTriggerButton(): ComposeView = binding.triggerIntervalLayout.triggerButton

    override fun getUpdateCounterTextView(): TextView = binding.triggerIntervalLayout.updateCounterTextview

    override fun getIntervalTimerCompose(): ComposeView {
        return binding.intervalTimer
    }

    override fun getInfoMessageCompose(): ComposeView {
        return binding.infoMessageCompose
    }

    override fun getMessageListCompose(): ComposeView {
        return binding.messageListCompose
    }

    //For TimelapseSettingsBaseFragment
    override fun getShowLimitsGroup(): ConstraintLayout = binding.cameraCenterLayout.showLimitsGroup
    /**
     * Returns null, as getHelpIcon and getRecyclerView do below, so this screen supplies no
     * subtitle view to the base fragment.
     */
    override fun getSubtitleTextView(): TextView? = null
    override fun getHeaderTextView(): TextView = binding.headerTextView
    override fun getHelpIcon(): ImageView? = null
    override val cameraInfoView: CameraInfoView get() = binding.cameraCenterLayout.cameraInfoView
    override fun getErrorWarningView(): ImageView = binding.errorWarningView
    override val pickerView: PickerView get() = binding.pickerView
    override fun getDownArrow(): TimelapseSettingsArrowView = binding.autoRampTimelapseSettingsExpanded.downArrow
    override fun getUpperArrow(): TimelapseSettingsArrowView = binding.autoRampTimelapseSettingsExpanded.upperArrow
    override fun getIntervalContainer(): TimelapseSettingContainerView = binding.autoRampTimelapseSettingsExpanded.intervalContainerLayout
    override fun getDurationContainer(): TimelapseSettingContainerView = binding.autoRampTimelapseSettingsExpanded.durationContainerLayout
    override fun getPhotosContainer(): TimelapseSettingContainerView = binding.autoRampTimelapseSettingsExpanded.photosContainerLayout
    override fun getResultContainer(): TimelapseSettingContainerView = binding.autoRampTimelapseSettingsExpanded.resultContainerLayout
    override fun getFramerateContainer(): TimelapseSettingContainerView = binding.autoRampTimelapseSettingsExpanded.framerateContainerLayout
    override fun getRecyclerView(): RecyclerView? = null
    //End For TimelapseSettingsBaseFragment



    // Setting containers of the collapsed and expanded sections
    private fun getSingleLineLeftContainer() = binding.autoRampAdvancedSettingsCollapsed.leftContainerLayout
    private fun getAdvancedRightContainer() = binding.autoRampAdvancedSettingsExpanded.rightContainerLayout
    private fun getAdvancedLeftContainer() = binding.autoRampAdvancedSettingsExpanded.leftContainerLayout
    private fun getAdvancedBottomContainer() = binding.autoRampAdvancedSettingsExpanded.bottomContainerLayout
    private fun getSingleLineRightContainer() = binding.autoRampAdvancedSettingsCollapsed.rightContainerLayout
    private fun getTimelapseLeftContainer() = binding.autoRampTimelapseSettingsCollapsed.leftContainerLayout
    private fun getTimelapseRightContainer() = binding.autoRampTimelapseSettingsCollapsed.rightContainerLayout

    /**
     * Each setting type resolves to the container currently on screen. For example, with
     * LockedState and ALGORITHM, the INTERVAL and SHOTS branches fail, and the ALGORITHM branch
     * matches because the status is not ReadyState, so the collapsed single-line left container is
     * returned.
     */
    override fun getSettingContainerForType(type: TimelapseSetting.SettingType): SettingView? {
        // This is a snapshot of the current value. A null status equals neither LockedState nor
        // ReadyState, so every type listed below gets its collapsed container.
        val status : BaseRampingModeViewModel.ControlCenterStatus? = viewModel.controlCenterStatus.value

        // Collapsed containers take the setting unless the status shows the matching expanded section
        return when {
            // INTERVAL and SHOTS fall through to the else branch only in LockedState, where their
            // expanded containers must come from the superclass.
            type == TimelapseSetting.SettingType.INTERVAL && (status != AutoRampingModeViewModel.AutoRampingState.LockedState) -> getTimelapseLeftContainer()
            type == TimelapseSetting.SettingType.SHOTS && (status != AutoRampingModeViewModel.AutoRampingState.LockedState) -> getTimelapseRightContainer()
            // ALGORITHM and ADJUST stay collapsed in every state except ReadyState. In ReadyState
            // with ALGORITHM, all four branches fail, super is asked first, and only a null from
            // super leads to the advanced left container.
            type == TimelapseSetting.SettingType.ALGORITHM && (status != AutoRampingModeViewModel.AutoRampingState.ReadyState) -> getSingleLineLeftContainer()
            type == TimelapseSetting.SettingType.ADJUST && (status != AutoRampingModeViewModel.AutoRampingState.ReadyState) -> getSingleLineRightContainer()
            else -> super.getSettingContainerForType(type) ?: when(type) {
                // Reached only when super returned null. INTERVAL, SHOTS and any type not listed
                // here resolve to null.
                TimelapseSetting.SettingType.ALGORITHM -> getAdvancedLeftContainer()
                TimelapseSetting.SettingType.ADJUST -> getAdvancedRightContainer()
                TimelapseSetting.SettingType.RAMPING_ORDER -> getAdvancedBottomContainer()
                else -> null
            }
        }
    }


    override fun onControlCenterStatusChanged(status: BaseRampingModeViewModel.ControlCenterStatus) {
        // Base handling runs first, then this layout's section visibility is switched for the new
        // status.
        super.onControlCenterStatusChanged(status)

        // The timelapse section has two mutually exclusive visibilities: the collapsed row is
        // hidden exactly when the expanded layout is shown, in LockedState.
        binding.autoRampTimelapseSettingsCollapsed.singleLineSettingsContainer.visibility = if (status == AutoRampingModeViewModel.AutoRampingState.LockedState) View.GONE else View.VISIBLE
        binding.autoRampTimelapseSettingsExpanded.timelapseLayoutContainer.visibility = if (status == AutoRampingModeViewModel.AutoRampingState.LockedState) View.VISIBLE else View.GONE

        // The advanced section follows the same pattern but keys on ReadyState. It does not depend
        // on the timelapse toggle above, so in LockedState the advanced section stays collapsed.
        binding.autoRampAdvancedSettingsCollapsed.singleLineSettingsContainer.visibility = if (status == AutoRampingModeViewModel.AutoRampingState.ReadyState) View.GONE else View.VISIBLE
        binding.autoRampAdvancedSettingsExpanded.singleLineSettingsContainer.visibility = if (status == AutoRampingModeViewModel.AutoRampingState.ReadyState) View.VISIBLE else View.GONE
    }

    /**
     * Listeners are set on both the collapsed and the expanded containers, because
     * getSettingContainerForType may return either one depending on status.
     */
    override fun onSetupListeners() {
        super.onSetupListeners()


        // The qualified this targets the fragment's view model rather than any receiver inside the
        // lambda. Tapping the expanded left container selects ALGORITHM, the same type as the
        // collapsed single-line left container.
        getAdvancedLeftContainer().setOnClickListener {
            this@AutoRampingModeFragment.viewModel.selectSetting(TimelapseSetting.SettingType.ALGORITHM)
        }

        getAdvancedRightContainer().setOnClickListener {
            this@AutoRampingModeFragment.viewModel.selectSetting(TimelapseSetting.SettingType.ADJUST)
        }

        // RAMPING_ORDER has only this expanded bottom container and no collapsed counterpart.
        getAdvancedBottomContainer().setOnClickListener {
            this@AutoRampingModeFragment.viewModel.selectSetting(TimelapseSetting.SettingType.RAMPING_ORDER)
        }

        // The collapsed timelapse row maps its left container to INTERVAL and its right container
        // to SHOTS, matching getSettingContainerForType.
        getTimelapseLeftContainer().setOnClickListener {
            this@AutoRampingModeFragment.viewModel.selectSetting(TimelapseSetting.SettingType.INTERVAL)
        }

        getTimelapseRightContainer().setOnClickListener {
            this@AutoRampingModeFragment.viewModel.selectSetting(TimelapseSetting.SettingType.SHOTS)
        }

        // These duplicate the ALGORITHM and ADJUST selections of the expanded containers, so
        // either presentation selects the same setting.
        getSingleLineLeftContainer().setOnClickListener {
            this@AutoRampingModeFragment.viewModel.selectSetting(TimelapseSetting.SettingType.ALGORITHM)
        }

        getSingleLineRightContainer().setOnClickListener {
            this@AutoRampingModeFragment.viewModel.selectSetting(TimelapseSetting.SettingType.ADJUST)
        }
    }
}
