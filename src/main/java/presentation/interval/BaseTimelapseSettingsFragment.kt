/*
 * Base screen for the timelapse settings picker, which wires seven setting views to a
 * BaseIntervalViewModel. Subclasses supply the views and managers, and the overrides pass those
 * managers to PickerFragment's hooks. setUpViews puts a centre timer into composeView, and that
 * timer is driven by the view model's progress and text flows. observeUiEvents renders each entry
 * of modeSettingsLiveData onto the view that getSettingView picks for its type.
 * setUpClickListeners sends taps back as selectSetting calls with the matching type, so the
 * view-to-type mapping there and in getSettingView must agree.
 */
package presentation.interval

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.camera.model.TimelapseSetting
import app.layout.TimelapseSettingsManager
import picker.PickerFragment
import app.ui.compose.IntervalTimerCenter
import com.jallalio.unleashed.presentation.ui.customViews.SettingView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingsArrowView

abstract class BaseTimelapseSettingsFragment<VIEWMODEL: BaseIntervalViewModel, BINDING: androidx.viewbinding.ViewBinding> : PickerFragment<VIEWMODEL, BINDING>() {
    /**
     * Formats setting values for display; it defaults to the settings helper, but a subclass may
     * override it to use another TimelapseSettingsManager.
     */
    open val valueFormatter: TimelapseSettingsManager get() = timelapseSettingsHelper

    abstract val timelapseSettingsHelper: TimelapseSettingsManager
    abstract val uiDataProvider: app.camera.settings.CameraSettingsProvider
    abstract val crashlyticsManager: app.crashlytics.CrashlyticsManager
    abstract val resourcesManager: app.devices.ResourceProvider

    protected val resourceProvider: app.devices.ResourceProvider get() = resourcesManager
    protected val B: BINDING get() = requireBinding

    /** Holds the centre timer; by default the screen's loading view. */
    open val composeView: androidx.compose.ui.platform.ComposeView? get() = loadingView

    /**
     * Each abstract dependency is handed to its matching PickerFragment hook, so a subclass
     * declares each provider only once.
     */
    override val cameraSettingsProvider: app.camera.settings.CameraSettingsProvider get() = uiDataProvider
    override fun createLayoutManager(): app.devices.ResourceProvider = resourcesManager
    override fun createItemFactory(): app.crashlytics.CrashlyticsManager = crashlyticsManager

    /** The picker's value adapter; null keeps the grid's own adapter. */
    open fun onCreateAdapter(): ui.adapters.SelectableValueAdapter? = null
    override fun createAdapter(): ui.adapters.SelectableValueAdapter? = onCreateAdapter()

    abstract val intervalView: TimelapseSettingContainerView?
    abstract val timeView: TimelapseSettingContainerView?
    abstract val upperArrowView: TimelapseSettingsArrowView?
    abstract val bottomArrowView: TimelapseSettingsArrowView?
    abstract val shotsView: TimelapseSettingContainerView?
    abstract val playbackView: TimelapseSettingContainerView?
    abstract val framerateView: TimelapseSettingContainerView?

    override fun setUpViews() {
        super.setUpViews()

        // A null composeView skips the timer entirely; otherwise the content is a full-width box
        // with 34 dp side padding, and the timer is centred in it at full height.
        composeView?.setContent {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 34.dp)
            ) {
                // The progress ring and three text lines come straight from view model flows, so
                // the timer updates itself without further calls from this class.
                IntervalTimerCenter(
                    modifier = Modifier
                        .fillMaxHeight()
                        .align(Alignment.Center),
                    timerProgress = createViewModel().progressIndicator,
                    timerProgressTextFlow = createViewModel().estimatedTime,
                    photoCounterTextFlow = createViewModel().remainingShots,
                    runningClipLengthTextFlow = createViewModel().remainingTime
                )
            }
        }
    }

    override fun observeUiEvents() {
        super.observeUiEvents()
        val viewModel = createViewModel()

        // Re-renders every setting in the map each time the LiveData emits; a null emission is
        // ignored.
        observeLiveData(viewModel.modeSettingsLiveData) { settings ->
            settings?.let { settingsMap ->
                val formattedValues = valueFormatter.formatSettingValues(settings)

                settingsMap.forEach { (type, setting) ->
                    val settingView = getSettingView(type)
                    // Only container views get a title; arrow views receive a status and a value
                    // but no name.
                    if (settingView is TimelapseSettingContainerView) {
                        settingView.setSettingName(resourceProvider.getString(setting.type.titleResId))
                    }
                    // A type that maps to no view is skipped silently by the safe calls here and
                    // below.
                    settingView?.applyStatus(setting.forceDisabled, setting.status)

                    // If the formatter produced no entry for this type, the view keeps whatever
                    // value it showed before.
                    formattedValues[type]?.let { value ->
                        settingView?.setSettingValue(value)
                    }
                }
            }
        }
    }

    override fun setUpClickListeners() {
        super.setUpClickListeners()
        // Each tap maps one view to its SettingType; a view the subclass leaves null gets no
        // listener.
        intervalView?.setOnClickListener {
            createViewModel().selectSetting(TimelapseSetting.SettingType.INTERVAL)
        }
        timeView?.setOnClickListener {
            createViewModel().selectSetting(TimelapseSetting.SettingType.TIME)
        }
        upperArrowView?.setOnClickListener {
            createViewModel().selectSetting(TimelapseSetting.SettingType.UPPER_ARROW)
        }
        bottomArrowView?.setOnClickListener {
            createViewModel().selectSetting(TimelapseSetting.SettingType.BOTTOM_ARROW)
        }
        shotsView?.setOnClickListener {
            createViewModel().selectSetting(TimelapseSetting.SettingType.SHOTS)
        }
        playbackView?.setOnClickListener {
            createViewModel().selectSetting(TimelapseSetting.SettingType.PLAYBACK)
        }
        framerateView?.setOnClickListener {
            createViewModel().selectSetting(TimelapseSetting.SettingType.FRAMERATE)
        }
    }

    /**
     * Open so subclasses can remap types; any type not listed returns null, and observeUiEvents
     * then skips it.
     */
    open fun getSettingView(type: TimelapseSetting.SettingType) : SettingView? {
        return when (type) {
            TimelapseSetting.SettingType.INTERVAL -> intervalView
            TimelapseSetting.SettingType.TIME -> timeView
            TimelapseSetting.SettingType.SHOTS -> shotsView
            TimelapseSetting.SettingType.PLAYBACK -> playbackView
            TimelapseSetting.SettingType.FRAMERATE -> framerateView
            TimelapseSetting.SettingType.UPPER_ARROW -> upperArrowView
            TimelapseSetting.SettingType.BOTTOM_ARROW -> bottomArrowView
            else -> null
        }
    }
}
