/*
 * Provides the shared behaviour of multi-camera screens, whose subclasses supply the views and
 * view model. Cameras are resumed in onStart and released in onStop, so they are held only while
 * the screen is started. onViewCreated first builds two Compose areas: a list of camera rows, each
 * with its own trigger, and one trigger that drives every camera through the view model's
 * controller. It then observes the view model's events. Key events go straight to the view model.
 */
package app.ui.multicamera

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import app.main2.MainNavigator
import androidx.viewbinding.ViewBinding
import app.devices.KeyEventListener
import app.ui.base.ViewModelFragment
import app.ui.compose.CameraInfoBarData
import app.ui.compose.DisplaySize
import app.ui.compose.TimerUiState
import app.ui.compose.TriggerButton
import app.ui.compose.ComposeSingleLineGrid
import kotlinx.coroutines.flow.MutableStateFlow

abstract class MultipleCameraBaseFragment<
    VIEWMODEL : MultipleCameraBaseViewModel,
    BINDING : ViewBinding,
    > : ViewModelFragment<VIEWMODEL, BINDING>(), KeyEventListener {

    abstract val previewImage: ImageView

    /**
     * Typed as Any?, so initUi hides it only when it is a View; any other value, or null, is
     * ignored.
     */
    abstract val optionalImage: Any?

    abstract val contentView: View

    abstract val topComposeView: ComposeView

    abstract val bottomComposeView: ComposeView

    abstract val retryButton: ImageView

    abstract val counterText: TextView

    /** The screen's view model; createViewModel hands it to the bases. */
    abstract val viewModel: VIEWMODEL

    /**
     * Every access in this class goes through createViewModel, which just returns the subclass's
     * viewModel property.
     */
    override fun createViewModel(): VIEWMODEL = viewModel

    /** The screen's binding while its view exists. */
    protected val binding: BINDING get() = requireBinding

    /**
     * Returns the same binding as binding.
     */
    protected val B: BINDING get() = requireBinding

    /** The activity hosting this screen (set while attached). */
    @get:JvmName("getMainHost")
    protected val host: MainNavigator
        get() = requireHost

    override fun onStart() {
        super.onStart()
        // Paired with releaseCameras in onStop, so each start resumes exactly what the last stop
        // released.
        createViewModel().resumeCameras()
        host.setSortOrder(this)
        host.setFabVisible(true)
    }

    override fun onStop() {
        super.onStop()
        createViewModel().releaseCameras()
        host.selectSortOrder(this)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses overriding either hook still get the UI built before the observers start
        // writing to contentView and counterText.
        initUi()
        observeEvents()
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        return createViewModel().handleKeyEvent(event)
    }

    open fun initUi() {
        previewImage.visibility = View.GONE
        (optionalImage as? View)?.visibility = View.GONE
        topComposeView.setContent {
            // collectAsState recomposes the list each time the camera-list flow emits.
            val cameraList by createViewModel().getCameraList().collectAsState()

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(cameraList) { item ->
                    ComposeSingleLineGrid(
                        modifier = Modifier.clickable {
                            // Tapping a row only asks the view model to open the trigger area. The
                            // navigation itself happens when getTriggerAreaEvents emits in
                            // observeEvents.
                            createViewModel().openTriggerArea(item.unleashed)
                        },
                        cameraData = CameraInfoBarData(
                            unleashedName = item.unleashedName,
                            connectionState = item.connectionState,
                            batteryText = item.batteryState.spannableText,
                            remainingContent = item.remainingContent,
                            evMeterIsVisible = item.isEvMeterVisible,
                            evMeterIsBlinking = item.isEvMeterBlinking,
                            evMeterValue = item.evMeterValue,
                            videoBlinkVisibility = item.isVideoRecording,
                        ),
                        settingsList = item.gridItems,
                        triggerType = createViewModel().getTriggerUiType(),
                        triggerState = item.triggerDriverHelper.triggerStateFlow,
                        onTriggerPressed = { createViewModel().startCamera(item) },
                        onTriggerReleased = { createViewModel().stopCamera(item) },
                        progressFlow = item.triggerDriverHelper.progress,
                        timerProgressFlow = item.triggerDriverHelper.counterState,
                    )
                }
            }
        }

        // Retry does not reconnect anything; it only navigates up.
        retryButton.setOnClickListener { host.navigateUp() }

        bottomComposeView.setContent {

            // Pressing and releasing act on all cameras at once. Its progress and timer inputs are
            // fixed at 0F and Idle, unlike the row triggers, which read each camera's
            // triggerDriverHelper.
            TriggerButton(
                triggerType = createViewModel().getTriggerUiType(),
                triggerSize = DisplaySize.FULL,
                triggerState = createViewModel().controller.getState(),
                onTriggerPressed = {
                    createViewModel().controller.pressAll()
                },
                onTriggerReleased = { createViewModel().controller.releaseAll() },
                progressFlow = MutableStateFlow(0F),
                timerProgressFlow = MutableStateFlow(TimerUiState.Idle),
            )
        }
    }

    open fun observeEvents() {
        // Each event is a pair of camera and unleashed. The FAB shown in onStart is hidden before
        // the fragment is launched.
        observeLiveData(createViewModel().getTriggerAreaEvents()) { (camera, unleashed) ->
            host.setFabVisible(false)
            host.launchFragment(camera, true, false, unleashed)
        }

        // The first element of the pair sets whether contentView is shown; the second is written
        // as plain text into counterText.
        observeLiveData(createViewModel().getConnectedCount()) { (isVisible, countValue) ->
            contentView.visibility = if (isVisible) View.VISIBLE else View.GONE
            counterText.text = countValue.toString()
        }
    }
}
