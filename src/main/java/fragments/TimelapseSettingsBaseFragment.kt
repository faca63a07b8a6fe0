/*
 * Adapts an auto-ramping interval screen to BaseTimelapseSettingsFragment. The subclass supplies
 * each view through an abstract getter, and the overrides here forward the base's view properties
 * to those getters. Nothing is cached, so every property read calls the getter again. The view
 * model reaches the base through createViewModel. On each controlCenterStatus change, the subclass
 * hook runs first, and then every setting row gets its status and value again from the current
 * modeSettingsLiveData.
 */
package fragments

import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.camera.model.TimelapseSetting
import com.jallalio.unleashed.presentation.ui.customViews.SettingView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingsArrowView
import presentation.interval.BaseTimelapseSettingsFragment
import ui.ramping.BaseRampingModeViewModel

/**
 * Interval screen with a control centre whose rows change with its status (auto-ramping). The
 * subclass hands over its views through getters; this class passes them to the settings screen
 * base and re-lays the rows on every status change.
 */
abstract class TimelapseSettingsBaseFragment<VIEWMODEL : BaseRampingModeViewModel, BINDING : ViewBinding> :
    BaseTimelapseSettingsFragment<VIEWMODEL, BINDING>() {

    /**
     * Handed to the base through createViewModel and observed in observeUiEvents.
     */
    abstract val viewModel: VIEWMODEL
    /**
     * Reads requireBinding from the base, so it is only usable while the base holds a binding.
     */
    protected val binding: BINDING get() = requireBinding

    abstract fun getCameraGridView(): GridView
    abstract fun getTriggerIntervalContainer(): FrameLayout
    abstract fun getBackButton(): ImageView
    abstract fun getHamburgerButton(): ImageView
    abstract fun getTriggerButton(): ComposeView
    abstract fun getUpdateCounterTextView(): TextView
    abstract fun getIntervalTimerCompose(): ComposeView
    abstract fun getInfoMessageCompose(): ComposeView
    abstract fun getMessageListCompose(): ComposeView
    abstract fun getShowLimitsGroup(): ConstraintLayout
    /**
     * Getters with nullable results may return null when a screen has no such view. The base
     * properties they feed are nullable as well.
     */
    abstract fun getSubtitleTextView(): TextView?
    abstract fun getHeaderTextView(): TextView
    abstract fun getHelpIcon(): ImageView?
    abstract fun getErrorWarningView(): ImageView
    abstract fun getDownArrow(): TimelapseSettingsArrowView
    abstract fun getUpperArrow(): TimelapseSettingsArrowView
    abstract fun getIntervalContainer(): TimelapseSettingContainerView
    abstract fun getDurationContainer(): TimelapseSettingContainerView
    abstract fun getPhotosContainer(): TimelapseSettingContainerView
    abstract fun getResultContainer(): TimelapseSettingContainerView
    abstract fun getFramerateContainer(): TimelapseSettingContainerView
    abstract fun getRecyclerView(): RecyclerView?

    override fun createViewModel(): VIEWMODEL = viewModel

    /**
     * Each base role maps to one screen view; for example, emptyStateView is the info-message
     * compose and primaryButton is the back button.
     */
    override val gridView: GridView get() = getCameraGridView()
    override val messageListView: ComposeView? get() = getMessageListCompose()
    override val errorView: RecyclerView? get() = getRecyclerView()
    override val emptyStateView: ComposeView? get() = getInfoMessageCompose()
    override val imageView: ImageView? get() = getErrorWarningView()
    override val loadingView: ComposeView? get() = getIntervalTimerCompose()
    override val primaryButton: ImageView? get() = getBackButton()
    override val secondaryButton: ImageView? get() = getHamburgerButton()
    override val contentView: ComposeView? get() = getTriggerButton()
    override val secondaryIcon: ImageView? get() = getHelpIcon()
    override val countText: TextView get() = getUpdateCounterTextView()
    override val badgeView: View get() = getTriggerIntervalContainer()
    override val titleText: TextView get() = getHeaderTextView()
    override val hintText: TextView? get() = getSubtitleTextView()

    override val intervalView: TimelapseSettingContainerView? get() = getIntervalContainer()
    override val timeView: TimelapseSettingContainerView? get() = getDurationContainer()
    override val upperArrowView: TimelapseSettingsArrowView? get() = getUpperArrow()
    override val bottomArrowView: TimelapseSettingsArrowView? get() = getDownArrow()
    override val shotsView: TimelapseSettingContainerView? get() = getPhotosContainer()
    override val playbackView: TimelapseSettingContainerView? get() = getResultContainer()
    override val framerateView: TimelapseSettingContainerView? get() = getFramerateContainer()

    /**
     * Calls super.getSettingView directly rather than getSettingView. The override below forwards
     * here, so calling getSettingView would loop.
     */
    open fun getSettingContainerForType(type: TimelapseSetting.SettingType): SettingView? = super.getSettingView(type)

    /**
     * Routes the base's lookups through the open hook, so a subclass can swap a row per status
     * without overriding this method.
     */
    override fun getSettingView(type: TimelapseSetting.SettingType): SettingView? = getSettingContainerForType(type)

    override fun createAdapter(): ui.adapters.SelectableValueAdapter? = null

    /**
     * Empty by default. It runs before the rows are filled again, so a subclass can change its
     * state first.
     */
    open fun onControlCenterStatusChanged(status: BaseRampingModeViewModel.ControlCenterStatus) {}

    /**
     * Empty by default. It is called at the end of setUpClickListeners, after the base's own
     * listeners are set.
     */
    open fun onSetupListeners() {}

    override fun observeUiEvents() {
        super.observeUiEvents()
        // Tied to viewLifecycleOwner, so it stops with the view. If modeSettingsLiveData has no
        // value yet, only the hook runs.
        viewModel.controlCenterStatus.observe(viewLifecycleOwner) { status ->
            onControlCenterStatusChanged(status)
            // The rows are refilled, since the view chosen for a type depends on the status.
            viewModel.modeSettingsLiveData.value?.let { settings ->
                val formattedValues = valueFormatter.formatSettingValues(settings)
                // Values are formatted once for the whole map. For each type, the row first gets
                // its forced-disabled flag and status, then its text if the formatter produced
                // one. A type with no view is skipped by the null-safe calls.
                settings.forEach { (type, setting) ->
                    val settingView = getSettingView(type)
                    settingView?.applyStatus(setting.forceDisabled, setting.status)
                    formattedValues[type]?.let { settingView?.setSettingValue(it) }
                }
            }
        }
    }

    /**
     * The base's listeners are wired first, then the subclass's.
     */
    override fun setUpClickListeners() {
        super.setUpClickListeners()
        onSetupListeners()
    }
}
