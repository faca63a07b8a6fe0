/*
 * Binds a camera settings screen's views to its view model: setupViews, run from onViewCreated,
 * passes the arguments to the view model, attaches the grid adapter, sets the compose message list
 * and trigger button, then wires the observers and click listeners. Every observer writes into a
 * view fetched anew through its getter, so the getters are called on each update. The view model
 * listens between onStart and onStop, and onPause passes it to the host's selectSortOrder. The
 * visibility of the message list, single message, pickers and optional views is set both by the
 * view state and by single errors.
 */
package app.videomode

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.camera.CameraSettingsScreen
import app.camera.model.MessageListItem
import app.camera.settings.CameraSettingsProvider
import app.camerainfo.BaseCameraInfoViewModel
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import app.crashlytics.CrashlyticsManager
import app.devices.ResourceProvider
import app.ui.base.ViewModelFragment
import app.ui.compose.DisplaySize
import app.ui.compose.ScrollableMessageList
import app.ui.compose.SingleMessage
import app.ui.compose.TriggerButton
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import kotlinx.coroutines.launch
import ui.adapters.ShutterGridAdapter

/**
 * Camera picker screen whose subclass hands over each view through a getter: the camera info bar,
 * the settings grid, the pickers, the message list, the trigger button and the firmware counter.
 * A getter that returns null means the layout has no such view, and its updates are skipped.
 * The view model is a CameraSettingsScreen, which also serves as the key event listener while the
 * screen is shown.
 */
abstract class BaseCameraFragment<VIEWMODEL : CameraSettingsScreen, BINDING : ViewBinding> :
    ViewModelFragment<VIEWMODEL, BINDING>() {

    /**
     * Passed with the two managers below to the grid adapter in setupViews, so all three must be
     * set before the view is created.
     */
    abstract var uiDataProvider: CameraSettingsProvider
    abstract var resourcesManager: ResourceProvider
    abstract var crashlyticsManager: CrashlyticsManager

    /**
     * Created in setupViews before the observers are registered, so the settingsInfo observer
     * finds it set; each new view gets a new adapter.
     */
    private var gridAdapter: ShutterGridAdapter? = null

    /**
     * Called afresh at each use instead of being stored here, and createViewModel returns its
     * result as well.
     */
    abstract fun getViewModel(): VIEWMODEL

    /**
     * Final, so a subclass cannot make the base use another view model than the one getViewModel
     * returns.
     */
    final override fun createViewModel(): VIEWMODEL = getViewModel()

    /**
     * The getters with nullable types may return null; those typed non-null (camera info, grid,
     * header, firmware counter views) are used without checks.
     */
    abstract fun getOptionalIcon(): ImageView?
    abstract fun getMessageListContainer(): ComposeView?
    abstract fun getTriggerButton(): ComposeView?
    abstract fun getCameraInfoView(): CameraInfoView
    abstract fun getGridView(): GridView
    abstract fun getInfoMessageCompose(): ComposeView?
    abstract fun getHeaderTextView(): TextView
    abstract fun getBackButton(): ImageView?
    abstract fun getErrorWarningView(): ImageView?
    abstract fun getPickerView(): PickerView?
    abstract fun getOptionalText(): TextView?
    abstract fun getOptionalCompose(): ComposeView?
    abstract fun getFirmwareUpdateCounterTextView(): TextView
    abstract fun getFirmwareUpdateCounterContainer(): FrameLayout
    abstract fun getOptionalRecycler(): RecyclerView?
    abstract fun getHamburgerButton(): ImageView?

    override fun onStart() {
        super.onStart()
        // Pairs with unregisterListener in onStop, so each return to the started state resumes
        // listening.
        getViewModel().resumeListening()
    }

    override fun onStop() {
        super.onStop()
        getViewModel().unregisterListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once per view creation, and the view model's onDetach follows only after everything
        // is bound.
        setupViews()
        getViewModel().onDetach()
    }

    override fun onPause() {
        // Runs before super.onPause, so the host gets the view model while the fragment is still
        // resumed.
        requireHost.selectSortOrder(getViewModel())
        super.onPause()
    }

    /**
     * Overrides must call super, otherwise the grid, the compose content, the observers and the
     * click listeners are never bound.
     */
    protected open fun setupViews() {
        // The order matters: the arguments reach the view model before any observer attaches, and
        // the adapter exists before the settingsInfo observer can use it.
        requireHost.setSortOrder(getViewModel())
        loadArguments()
        // The grid shows the selectable camera settings.
        gridAdapter = ShutterGridAdapter(uiDataProvider, crashlyticsManager, resourcesManager).also {
            getGridView().adapter = it
        }
        setupMessageList()
        setupObservers()
        setupClickListeners()
        setupTriggerButton()
    }

    /**
     * Without arguments the screen keeps its own header and configuration.
     */
    private fun loadArguments() {
        // A missing key gives getString null, getInt 0 and getParcelableArrayList null, and these
        // go to updateSettingsInfo as they are.
        val arguments = arguments ?: return
        getViewModel().updateSettingsInfo(
            arguments.getString("HEADER_LABEL"),
            arguments.getInt("TRIGGER_AREA_CONFIGURATION"),
            arguments.getParcelableArrayList("TIMELAPSE_SETTINGS")
        )
    }

    private fun setupMessageList() {
        // The background colour comes from a resource id written as a number; the list content
        // comes from the view model's main device and message list flow.
        getMessageListContainer()?.setContent {
            ScrollableMessageList(
                unleashed = getViewModel().mainDevice,
                messageListFlow = getViewModel().getMessageListFlow(),
                modifier = Modifier
                    .background(colorResource(id = 2131034150))
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp)
            )
        }
    }

    private fun setupTriggerButton() {
        // Press starts and release stops the camera action, so a held trigger keeps it running
        // until release; state, progress and timer progress are flows on the view model's main
        // host.
        getTriggerButton()?.setContent {
            TriggerButton(
                triggerType = getViewModel().getCameraInfoProvider(),
                triggerSize = DisplaySize.FULL,
                triggerState = getViewModel().mainHost.triggerStateFlow,
                onTriggerPressed = {
                    getViewModel().startCameraAction()
                },
                onTriggerReleased = {
                    getViewModel().stopCameraAction()
                },
                progressFlow = getViewModel().mainHost.progress,
                timerProgressFlow = getViewModel().mainHost.counterState
            )
        }
    }

    protected open fun setupObservers() {
        val viewModel = getViewModel()
        observeLiveData(viewModel.getTitle()) { title -> getHeaderTextView().text = title }
        observeLiveData(viewModel.deviceName) { name -> getCameraInfoView().setUnleashedName(name) }
        observeLiveData(viewModel.getConnectionState()) { connectionState ->
            getCameraInfoView().updateConnectionState(connectionState)
        }
        observeLiveData(viewModel.getSpannableMessage()) { batteryText ->
            getCameraInfoView().setBatteryText(batteryText)
        }
        observeLiveData(viewModel.getCameraStatus()) { text -> getCameraInfoView().setRemainingText(text) }
        // The pair's first value shows the firmware update counter and its second is the count.
        observeLiveData(viewModel.getCountState()) { countState ->
            val (visible, count) = countState ?: return@observeLiveData
            getFirmwareUpdateCounterContainer().visibility = if (visible) View.VISIBLE else View.GONE
            getFirmwareUpdateCounterTextView().text = count.toString()
        }
        // A null config is replaced by the view model's default before the visibility rules apply.
        observeLiveData(viewModel.getTriggerAreaConfigLive()) { config ->
            applyTriggerAreaConfig(config ?: viewModel.getDefaultTriggerAreaConfig())
        }
        // The trigger area event drives the battery indicator: its visibility, EV meter value and
        // blinking flag go to the camera info view.
        observeLiveData(viewModel.getTriggerArea()) { areaEvent ->
            getCameraInfoView().updateBatteryIndicator(areaEvent.isVisible, areaEvent.evMeter, areaEvent.isBlinking)
        }
        // Collection runs only while the fragment is at least STARTED and restarts each time it
        // returns to that state.
        lifecycleScope.launch {
            viewModel.getMessageListFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { list ->
                    // The warning icon shows the icon of the first message, if any.
                    getErrorWarningView()?.setImageResource(list.firstOrNull()?.topIcon ?: 0)
                }
        }
        // showSingleError and applyViewState set the same views, so whichever LiveData emits last
        // decides what is visible.
        observeLiveData(viewModel.getSingleError()) { error -> showSingleError(error) }
        observeLiveData(viewModel.viewStateLive) { state -> applyViewState(state) }
        // A null event is ignored; the pair's first value is the fragment to launch and its second
        // goes as the last launchFragment argument, with the two flags fixed at true and false.
        observeLiveData(viewModel.navigationEvents) { event ->
            if (event != null) {
                requireHost.launchFragment(event.first, true, false, event.second)
            }
        }
        observeLiveData(viewModel.pickerType) { pickerType ->
            getPickerView()?.setpickerType(pickerType)
        }
        // Without a picker view the values are dropped, a null list changes nothing, and each
        // picker is addressed by its pickerNumber.
        observeLiveData(viewModel.pickerItems) { pickersValues ->
            val pickerView = getPickerView() ?: return@observeLiveData
            pickersValues?.forEach { picker ->
                // Each value is shown by its picker user name when present, otherwise by its
                // plain value text; the current value's title falls back to valueTitle.
                pickerView.setPickerUserValues(picker.pickerNumber,
                    picker.type,
                    picker.values.map { it.picker?.user ?: it.valueText }.toTypedArray(),
                    picker.currentUserValue.picker?.user ?: picker.currentUserValue.valueText,
                    picker.currentUserValue.picker?.kind ?: picker.currentUserValue.valueTitle,
                    picker.isEnabled,
                    picker.wrap,
                    picker.force
                )
            }
        }
        observeLiveData(viewModel.headerText) { headerText ->
            getPickerView()?.setPickersHeaderText(headerText)
        }
        // The items replace the grid adapter's contents.
        observeLiveData(viewModel.settingsInfo) { items ->
            gridAdapter?.setItems(items)
        }
    }

    protected open fun setupClickListeners() {
        getBackButton()?.setOnClickListener {
            requireHost.onPrimaryAction()
        }
        getHamburgerButton()?.setOnClickListener {
            requireHost.onSecondaryAction()
        }
        getErrorWarningView()?.setOnClickListener {
            // Without a message list container the click does nothing.
            getMessageListContainer()?.let { list ->
                // Passes whether the message list is visible at the moment of the click.
                getViewModel().setViewActive(list.visibility == View.VISIBLE)
            }
        }
        getPickerView()?.setOnPickerValueChangeListener { pickerNumber, pickerContainerType, userValueText, isSwipe ->
            getViewModel().onPickerValueChanged(pickerNumber, pickerContainerType, userValueText)
        }
        // The position i is the adapter position of the tapped grid item.
        getGridView().setOnItemClickListener { adapterView, view, i, l ->
            getViewModel().onGridItemSelected(i)
        }
        getGridView().setOnTouchListener { view, motionEvent ->
            // Only the finger-up event requests the settings info, once per gesture; the event
            // stays unconsumed so the grid still scrolls and handles its item clicks.
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                getViewModel().requestSettingsInfo()
            }
            false
        }
    }

    private fun showSingleError(error: MessageListItem?) {
        // A null error, or one without message text, leaves the views as they are; otherwise the
        // single message replaces the pickers and the optional list.
        if (error != null && error.messageText != null) {
            // The composable is set anew for each error; tapping it runs the error's action only
            // when there is one.
            getInfoMessageCompose()?.setContent {
                SingleMessage(messageItem = error, onClick = { error.action?.invoke() })
            }
            getPickerView()?.visibility = View.GONE
            getOptionalRecycler()?.visibility = View.GONE
            getInfoMessageCompose()?.visibility = View.VISIBLE
        }
    }

    private fun applyTriggerAreaConfig(config: TriggerAreaConfig) {
        // Zone and square presets show the hamburger button and enable the controls; only
        // ZoneConfig.Zone1 shows the optional icon, and its text also needs a release build.
        if (config is TriggerAreaConfig.ZoneConfig || config is TriggerAreaConfig.SquarePresetConfig) {
            // Only Zone1 counts here; any other ZoneConfig or any SquarePresetConfig hides the
            // optional icon and text.
            val isZone1 = config == TriggerAreaConfig.ZoneConfig.Zone1
            getBackButton()?.visibility = View.GONE
            getHamburgerButton()?.visibility = View.VISIBLE
            getTriggerButton()?.visibility = View.VISIBLE
            getOptionalIcon()?.visibility = if (isZone1) View.VISIBLE else View.GONE
            getOptionalText()?.visibility =
                if (isZone1 && getViewModel().isReleaseBuild) View.VISIBLE else View.GONE
            // Controls are enabled for zone and square presets and disabled for line presets.
            requireHost.setControlsEnabled(true)
        } else if (config is TriggerAreaConfig.LinePresetConfig) {
            // LineA keeps the trigger button and optional icon visible; any other line preset
            // hides both, leaving the back button as the only one of these shown.
            val isLineA = config == TriggerAreaConfig.LinePresetConfig.LineA
            getBackButton()?.visibility = View.VISIBLE
            getHamburgerButton()?.visibility = View.GONE
            getTriggerButton()?.visibility = if (isLineA) View.VISIBLE else View.GONE
            getOptionalIcon()?.visibility = if (isLineA) View.VISIBLE else View.GONE
            getOptionalText()?.visibility =
                if (isLineA && getViewModel().isReleaseBuild) View.VISIBLE else View.GONE
            requireHost.setControlsEnabled(false)
        }
        // Without a trigger area the views are left as they are.
    }

    private fun applyViewState(state: BaseCameraInfoViewModel.ViewStateModel) {
        // All views are fetched once up front; a null one is skipped by the safe calls below.
        val messageList = getMessageListContainer()
        val infoMessage = getInfoMessageCompose()
        val pickerView = getPickerView()
        val optionalList = getOptionalRecycler()
        val optionalCompose = getOptionalCompose()
        when (state) {
            // ErrorState hides only the single message; the other views keep their visibility.
            BaseCameraInfoViewModel.ViewStateModel.ErrorState -> {
                infoMessage?.visibility = View.GONE
            }
            BaseCameraInfoViewModel.ViewStateModel.ActiveState.ActiveIdle -> {
                messageList?.visibility = View.VISIBLE
                infoMessage?.visibility = View.GONE
                pickerView?.visibility = View.VISIBLE
                optionalList?.visibility = View.GONE
                optionalCompose?.visibility = View.GONE
            }
            // ActiveShowing leaves the optional list's visibility as it was.
            BaseCameraInfoViewModel.ViewStateModel.ActiveState.ActiveShowing -> {
                messageList?.visibility = View.GONE
                infoMessage?.visibility = View.VISIBLE
                pickerView?.visibility = View.GONE
                optionalCompose?.visibility = View.GONE
            }
            // ActiveLoading follows a single error, which has already set the views.
            BaseCameraInfoViewModel.ViewStateModel.ActiveState.ActiveLoading -> {
            }
            // ReadyState shows only the message list; below, PickerState shows only the pickers,
            // HiddenState only the optional list and DisabledState only the optional compose view.
            BaseCameraInfoViewModel.ViewStateModel.ReadyState -> {
                messageList?.visibility = View.VISIBLE
                infoMessage?.visibility = View.GONE
                pickerView?.visibility = View.GONE
                optionalList?.visibility = View.GONE
                optionalCompose?.visibility = View.GONE
            }
            BaseCameraInfoViewModel.ViewStateModel.PickerState -> {
                messageList?.visibility = View.GONE
                infoMessage?.visibility = View.GONE
                pickerView?.visibility = View.VISIBLE
                optionalList?.visibility = View.GONE
                optionalCompose?.visibility = View.GONE
            }
            BaseCameraInfoViewModel.ViewStateModel.HiddenState -> {
                messageList?.visibility = View.GONE
                infoMessage?.visibility = View.GONE
                pickerView?.visibility = View.GONE
                optionalList?.visibility = View.VISIBLE
                optionalCompose?.visibility = View.GONE
            }
            BaseCameraInfoViewModel.ViewStateModel.DisabledState -> {
                messageList?.visibility = View.GONE
                infoMessage?.visibility = View.GONE
                pickerView?.visibility = View.GONE
                optionalList?.visibility = View.GONE
                optionalCompose?.visibility = View.VISIBLE
            }
        }
    }
}
