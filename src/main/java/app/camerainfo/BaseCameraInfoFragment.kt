/*
 * Binds a camera-info screen's views to a view model. Subclasses supply the views, most of them
 * nullable, so any may be missing from a layout. Once the fragment's view exists, it installs
 * Compose content, subscribes to the view model's live data and message flow, and wires click
 * listeners. Two state streams drive visibility: a trigger-area config picks which action buttons
 * and trigger content show and whether host controls are enabled, and a view-state model switches
 * among the message list, empty state, picker, error list and loading views. Listening is resumed
 * in onStart and unregistered in onStop.
 */
package app.camerainfo

import android.os.Bundle
import android.view.View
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
import app.camerainfo.BaseCameraInfoViewModel.TriggerAreaConfig
import app.camera.model.MessageListItem
import app.camera.settings.CameraSettingsProvider
import app.ui.base.ViewModelFragment
import app.ui.compose.DisplaySize
import app.ui.compose.ScrollableMessageList
import app.ui.compose.TriggerButton
import app.ui.compose.SingleMessage
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import kotlinx.coroutines.launch

/**
 * Subclasses map each abstract view onto their own binding; for a nullable view left null, every
 * safe-call step that touches it does nothing.
 */
abstract class BaseCameraInfoFragment<VIEWMODEL: BaseCameraInfoViewModel, BINDING: ViewBinding>: ViewModelFragment<VIEWMODEL, BINDING>() {
    abstract val cameraInfoView: CameraInfoView
    abstract val messageListView: ComposeView?
    abstract val errorView: RecyclerView?
    abstract val pickerView: PickerView?
    abstract val emptyStateView: ComposeView?
    abstract val imageView: ImageView?
    abstract val loadingView: ComposeView?
    abstract val primaryButton: ImageView?
    abstract val secondaryButton: ImageView?
    abstract val contentView: ComposeView?
    abstract val secondaryIcon: ImageView?
    abstract val countText: TextView
    abstract val badgeView: View
    abstract val titleText: TextView
    abstract val hintText: TextView?
    protected abstract val cameraSettingsProvider: CameraSettingsProvider

    /**
     * Renders the scrollable message list from the view model's main device and message flow;
     * without a messageListView nothing is composed.
     */
    private fun setUpMessageListCompose() {
        messageListView?.setContent {
            ScrollableMessageList(
                unleashed = createViewModel().mainDevice,
                messageListFlow = createViewModel().getMessageListFlow(),
                modifier = Modifier
                    .background(colorResource(id = 2131034150))
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregisterListener in onStop, so the view model listens only between start
        // and stop.
        createViewModel().resumeListening()
    }

    override fun onStop() {
        super.onStop()
        createViewModel().unregisterListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        createViewModel().onDetach()
    }

    /**
     * Runs in order: message list content, observers, click listeners, then trigger button
     * content; an override that skips super loses all four.
     */
    protected open fun setUpViews() {
        setUpMessageListCompose()
        observeUiEvents()
        setUpClickListeners()
        initializeTriggerDriver()
    }

    protected open fun observeUiEvents() {
       createViewModel().getTitle().observeLiveData { title -> titleText.text = title }
       createViewModel().deviceName.observeLiveData { name -> cameraInfoView.setUnleashedName(name) }
       createViewModel().getConnectionState().observeLiveData { connectionState ->
           cameraInfoView.updateConnectionState(connectionState)
       }
       createViewModel().getSpannableMessage().observeLiveData { batteryText ->
           cameraInfoView.setBatteryText(batteryText)
       }
       createViewModel().getCameraStatus().observeLiveData { text -> cameraInfoView.setRemainingText(text) }
       // A null count state returns early and leaves badge and text unchanged; otherwise the
       // boolean shows or hides the badge and the second value becomes the text, e.g. (true, 3)
       // shows the badge with "3".
       createViewModel().getCountState().observeLiveData { countState ->
           val (visibility, text) = countState ?: return@observeLiveData
           badgeView.visibility = if (visibility) View.VISIBLE else View.GONE
           countText.text = text.toString()
       }
        // A null config falls back to the view model's default, so applyViewState always receives
        // a config.
        createViewModel().getTriggerAreaConfigLive().observeLiveData { viewConfig ->
            applyViewState(viewConfig ?: createViewModel().getDefaultTriggerAreaConfig())
        }
        createViewModel().getTriggerArea().observeLiveData { areaEvent ->
            cameraInfoView.updateBatteryIndicator(areaEvent.isVisible, areaEvent.evMeter, areaEvent.isBlinking)
        }
        // flowWithLifecycle collects only while the lifecycle is at least STARTED, cancelling on
        // stop and restarting on start; an empty list passes 0, which clears the image.
        this.lifecycleScope.launch {
            createViewModel()
                .getMessageListFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { list ->
                    // The toggle button shows the icon of the first message, if any
                    imageView?.setImageResource(list.firstOrNull()?.topIcon ?: 0)
                }
            }
        createViewModel().getSingleError().observeLiveData { error -> showSingleError(error) }
        createViewModel().viewStateLive.observeLiveData { state ->
            applyUiEventVisibility(state)
        }
    }

    /**
     * Only an error with message text acts: it replaces the empty-state content and shows that
     * view while hiding the picker and error list; a null error or one without text leaves every
     * view as it was. Tapping runs the error's action if it has one.
     */
    private fun showSingleError(error: MessageListItem?) {
        if (error != null && error.messageText != null) {
            emptyStateView?.setContent {
                SingleMessage(messageItem = error, onClick = { error.action?.invoke() })
            }
            pickerView?.visibility = View.GONE
            errorView?.visibility = View.GONE
            emptyStateView?.visibility = View.VISIBLE
        }
    }

    /**
     * Only zone, square-preset and line-preset configs change views; NoTriggerConfig and any other
     * config leave them unchanged.
     */
    private fun applyViewState(viewState: TriggerAreaConfig) {
        if (viewState is TriggerAreaConfig.ZoneConfig || viewState is TriggerAreaConfig.SquarePresetConfig) {
            // isZone1 is false for every SquarePresetConfig, so a square preset shows the
            // secondary button and trigger content but hides the secondary icon and hint.
            val isZone1 = viewState == TriggerAreaConfig.ZoneConfig.Zone1
            primaryButton?.visibility = View.GONE
            secondaryButton?.visibility = View.VISIBLE
            contentView?.visibility = View.VISIBLE
            secondaryIcon?.visibility = if (isZone1) View.VISIBLE else View.GONE
            // The hint needs both Zone1 and isReleaseBuild; Zone1 when isReleaseBuild is false
            // hides it.
            hintText?.visibility =
                if (isZone1 && createViewModel().isReleaseBuild) View.VISIBLE else View.GONE
            // Zone and square configs enable the host's controls, while line presets disable them.
            requireHost.setControlsEnabled(true)
            } else if (viewState is TriggerAreaConfig.LinePresetConfig) {
                val isLineA = viewState == TriggerAreaConfig.LinePresetConfig.LineA
                primaryButton?.visibility = View.VISIBLE
                secondaryButton?.visibility = View.GONE
                // Only LineA shows the trigger content and secondary icon; any other line preset
                // hides both while still swapping in the primary button.
                contentView?.visibility = if (isLineA) View.VISIBLE else View.GONE
                secondaryIcon?.visibility = if (isLineA) View.VISIBLE else View.GONE
                hintText?.visibility =
                    if (isLineA && createViewModel().isReleaseBuild) View.VISIBLE else View.GONE
                requireHost.setControlsEnabled(false)
            } else if (viewState is TriggerAreaConfig.NoTriggerConfig) {
            // Without a trigger area the views are left as they are
        }
    }

    protected open fun setUpClickListeners() {
        primaryButton?.setOnClickListener{
            requireHost.onPrimaryAction()
        }
        secondaryButton?.setOnClickListener {
            requireHost.onSecondaryAction()
        }
        // Tapping the icon passes whether the message list is currently visible to setViewActive;
        // without a messageListView the tap does nothing.
        imageView?.setOnClickListener {
            messageListView?.let { list ->
                val activeIsShowing = list.visibility == View.VISIBLE
                createViewModel().setViewActive(activeIsShowing)
            }
        }
    }

    /**
     * Each state sets only the views it names, so unnamed ones keep their last visibility;
     * ActiveShowing, for instance, leaves errorView untouched.
     */
    private fun applyUiEventVisibility(viewEvent: BaseCameraInfoViewModel.ViewStateModel) {
        when(viewEvent) {
            // ErrorState changes only the empty state view; every other view keeps the visibility
            // set by the previous state.
            BaseCameraInfoViewModel.ViewStateModel.ErrorState -> {
                emptyStateView?.visibility = View.GONE
            }
            BaseCameraInfoViewModel.ViewStateModel.ActiveState.ActiveIdle -> {
                messageListView?.visibility = View.VISIBLE
                emptyStateView?.visibility = View.GONE
                pickerView?.visibility = View.VISIBLE
                errorView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
            }
            BaseCameraInfoViewModel.ViewStateModel.ActiveState.ActiveShowing -> {
                messageListView?.visibility = View.GONE
                emptyStateView?.visibility = View.VISIBLE
                pickerView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
            }
            // ActiveLoading follows a single error: showSingleError has already set the views.
            BaseCameraInfoViewModel.ViewStateModel.ActiveState.ActiveLoading -> {
            }
            // ReadyState shows the message list alone, hiding the other four views.
            BaseCameraInfoViewModel.ViewStateModel.ReadyState -> {
                messageListView?.visibility = View.VISIBLE
                emptyStateView?.visibility = View.GONE
                pickerView?.visibility = View.GONE
                errorView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
            }
            // PickerState shows only the picker.
            BaseCameraInfoViewModel.ViewStateModel.PickerState -> {
                messageListView?.visibility = View.GONE
                emptyStateView?.visibility = View.GONE
                pickerView?.visibility = View.VISIBLE
                errorView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
            }
            // HiddenState shows only the error list.
            BaseCameraInfoViewModel.ViewStateModel.HiddenState -> {
                messageListView?.visibility = View.GONE
                emptyStateView?.visibility = View.GONE
                pickerView?.visibility = View.GONE
                errorView?.visibility = View.VISIBLE
                loadingView?.visibility = View.GONE
            }
            // DisabledState shows only the loading view.
            BaseCameraInfoViewModel.ViewStateModel.DisabledState -> {
                messageListView?.visibility = View.GONE
                emptyStateView?.visibility = View.GONE
                pickerView?.visibility = View.GONE
                errorView?.visibility = View.GONE
                loadingView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hosts the full-size trigger button: pressing and releasing start and stop the camera action,
     * and the main host's trigger state, progress and counter flows drive what it displays.
     */
    private fun initializeTriggerDriver() {
        contentView?.setContent {
            TriggerButton(
                triggerType = createViewModel().getCameraInfoProvider(),
                triggerSize = DisplaySize.FULL,
                triggerState = createViewModel().mainHost.triggerStateFlow,
                onTriggerPressed = {
                    createViewModel().startCameraAction()
                },
                onTriggerReleased = {
                    createViewModel().stopCameraAction()
                },
                progressFlow = createViewModel().mainHost.progress,
                timerProgressFlow = createViewModel().mainHost.counterState
            )
        }
    }
}
