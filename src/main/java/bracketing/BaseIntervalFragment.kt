/*
 * Bridges the timelapse settings screen base to a layout whose views the subclass names as
 * abstract properties: the base's view properties return them, while its fixed setting views
 * (interval, time, shots, arrows and the rest) return null, so every setting row is found through
 * getSettingView, which calls getControlViewForType. The three setup hooks run the base first and
 * then the subclass's initUI, observeEvents and setupClickListeners. When the control-centre
 * status changes, the subclass gets it first and then the current mode settings are pushed again
 * through refreshSettings.
 */
package bracketing

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.camera.model.TimelapseSetting
import com.jallalio.unleashed.presentation.ui.customViews.SettingView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingsArrowView
import presentation.interval.BaseTimelapseSettingsFragment
import ui.ramping.BaseRampingModeViewModel

/**
 * Interval screen whose mode settings are laid out by the subclass per control-centre status
 * (bracketing). The subclass names its views; this class hands them to the settings screen base.
 */
abstract class BaseIntervalFragment<VIEWMODEL : BaseRampingModeViewModel, BINDING : ViewBinding> :
    BaseTimelapseSettingsFragment<VIEWMODEL, BINDING>() {

    /**
     * Returned as it is by createViewModel.
     */
    abstract val viewModel: VIEWMODEL
    /**
     * Read through requireBinding on each access.
     */
    protected val binding: BINDING get() = requireBinding

    abstract val recyclerView: RecyclerView?
    abstract val backButton: ImageView
    abstract val headerIcon: ImageView?
    abstract val headerTextView: TextView
    abstract val hamburgerButton: ImageView
    abstract val triggerUpdateCounterContainer: FrameLayout
    abstract val updateCounterTextView: TextView
    abstract val infoMessageView: ComposeView
    abstract val progressView: ComposeView?
    abstract val progressComposeView: ComposeView
    abstract val subtitleView: TextView?
    abstract val timerView: View?
    abstract val selectorView: View?
    abstract val overlayView: View?
    abstract val hintView: View?
    abstract val statusView: View?
    abstract val errorWarningView: ImageView
    abstract val triggerButton: ComposeView
    abstract val showLimitsGroup: ConstraintLayout

    override fun createViewModel(): VIEWMODEL = viewModel

    override val countText: TextView get() = updateCounterTextView
    override val badgeView: View get() = triggerUpdateCounterContainer
    override val titleText: TextView get() = headerTextView
    override val hintText: TextView? get() = subtitleView
    override val primaryButton: ImageView? get() = backButton
    override val secondaryButton: ImageView? get() = hamburgerButton
    override val secondaryIcon: ImageView? get() = headerIcon
    override val emptyStateView: ComposeView? get() = infoMessageView
    override val loadingView: ComposeView? get() = progressView
    override val contentView: ComposeView? get() = triggerButton
    override val imageView: ImageView? get() = errorWarningView

    // The mode-setting views are placed by getControlViewForType only.
    override val intervalView: TimelapseSettingContainerView? get() = null
    override val timeView: TimelapseSettingContainerView? get() = null
    override val upperArrowView: TimelapseSettingsArrowView? get() = null
    override val bottomArrowView: TimelapseSettingsArrowView? get() = null
    override val shotsView: TimelapseSettingContainerView? get() = null
    override val playbackView: TimelapseSettingContainerView? get() = null
    override val framerateView: TimelapseSettingContainerView? get() = null

    /**
     * By default the base's own lookup; overriding it changes which view each setting type fills,
     * and refreshSettings uses the same lookup.
     */
    open fun getControlViewForType(type: TimelapseSetting.SettingType): SettingView? = super.getSettingView(type)

    /**
     * Routes the base's lookup through the open hook, so base code asking for a setting view gets
     * the subclass's choice.
     */
    override fun getSettingView(type: TimelapseSetting.SettingType): SettingView? = getControlViewForType(type)

    /**
     * No value adapter is created for this screen.
     */
    override fun createAdapter(): ui.adapters.SelectableValueAdapter? = null

    open fun initUI() {}

    open fun observeEvents() {}

    open fun setupClickListeners() {}

    /**
     * Called before the settings are refreshed, so a subclass can switch its views first and the
     * refresh then fills the views for the new status.
     */
    open fun updateControlCenterStatus(controlCenterStatus: BaseRampingModeViewModel.ControlCenterStatus) {}

    protected fun <T> observeIntent(liveData: LiveData<T>, onEvent: (T) -> Unit) {
        // Null values are dropped, so onEvent sees only non-null values, and observation ends with
        // the view's lifecycle.
        liveData.observe(viewLifecycleOwner) { value -> if (value != null) onEvent(value) }
    }

    override fun setUpViews() {
        super.setUpViews()
        initUI()
    }

    override fun observeUiEvents() {
        super.observeUiEvents()
        // A status that arrives before any mode settings skips the refresh, since the settings
        // value is still null.
        viewModel.controlCenterStatus.observe(viewLifecycleOwner) { status ->
            updateControlCenterStatus(status)
            // The rows are refilled, since the view chosen for a type depends on the status.
            viewModel.modeSettingsLiveData.value?.let { refreshSettings(it) }
        }
        observeEvents()
    }

    override fun setUpClickListeners() {
        super.setUpClickListeners()
        setupClickListeners()
    }

    private fun refreshSettings(settings: Map<TimelapseSetting.SettingType, TimelapseSetting>) {
        // Values are formatted once for the whole map and then looked up by type; a type with no
        // formatted value keeps its old text but still gets its status.
        val formattedValues = valueFormatter.formatSettingValues(settings)
        settings.forEach { (type, setting) ->
            val settingView = getSettingView(type)
            // A type whose lookup returns no view is skipped by the safe calls.
            settingView?.applyStatus(setting.forceDisabled, setting.status)
            formattedValues[type]?.let { settingView?.setSettingValue(it) }
        }
    }
}
