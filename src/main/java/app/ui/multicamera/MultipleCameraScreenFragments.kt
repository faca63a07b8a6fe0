package app.ui.multicamera

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LiveData
import androidx.viewbinding.ViewBinding

/**
 * The multi-camera screens name the views of their layout in three ways. Each class below takes
 * one naming and hands the views to MultipleCameraBaseFragment: the camera list is the top
 * Compose view, the trigger the bottom one, the back button the retry button, the firmware
 * counter box and text the content view and counter text; the hamburger (and gallery) buttons
 * are the two images the base hides.
 */

/** For the photo screen: views as vals, inflated through createBinding. */
abstract class MultipleCameraViewsFragment<VIEWMODEL : MultipleCameraBaseViewModel, BINDING : ViewBinding> :
    MultipleCameraBaseFragment<VIEWMODEL, BINDING>() {

    abstract val backButton: ImageView
    abstract val camerasListView: ComposeView
    abstract val firmwareUpdateCounter: TextView
    abstract val galleryButton: ImageView
    abstract val hamburgerButton: ImageView
    abstract val triggerButton: ComposeView
    abstract val firmwareUpdateContainer: FrameLayout

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BINDING

    final override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING =
        createBinding(inflater, group)

    override val previewImage: ImageView get() = hamburgerButton
    override val optionalImage: Any? get() = galleryButton
    override val contentView: View get() = firmwareUpdateContainer
    override val topComposeView: ComposeView get() = camerasListView
    override val bottomComposeView: ComposeView get() = triggerButton
    override val retryButton: ImageView get() = backButton
    override val counterText: TextView get() = firmwareUpdateCounter
}

/**
 * For the auto-ramping screen: views as vals, an empty-state view that
 * the screen may leave out, and setUpViews for the screen's own view setup after the base's.
 */
abstract class MultipleCameraBindingFragment<VIEWMODEL : MultipleCameraBaseViewModel, BINDING : ViewBinding> :
    MultipleCameraBaseFragment<VIEWMODEL, BINDING>() {

    abstract val emptyStateView: Any?
    abstract val backButton: ImageView
    abstract val hamburgerButton: ImageView
    abstract val triggerButton: ComposeView
    abstract val firmwareUpdateCounterContainer: FrameLayout
    abstract val firmwareUpdateCounterTextView: TextView
    abstract val camerasListView: ComposeView

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BINDING

    final override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING =
        createBinding(inflater, group)

    override val previewImage: ImageView get() = hamburgerButton
    override val optionalImage: Any? get() = emptyStateView
    override val contentView: View get() = firmwareUpdateCounterContainer
    override val topComposeView: ComposeView get() = camerasListView
    override val bottomComposeView: ComposeView get() = triggerButton
    override val retryButton: ImageView get() = backButton
    override val counterText: TextView get() = firmwareUpdateCounterTextView

    final override fun initUi() {
        super.initUi()
        setUpViews()
    }

    /** The screen's own view setup; runs after the base has set up the list and the trigger. */
    open fun setUpViews() {}
}

/**
 * For the video screen: views through getter functions, and observeViewModel for the screen's own observers after the base's.
 */
abstract class MultipleCameraGetterFragment<VIEWMODEL : MultipleCameraBaseViewModel, BINDING : ViewBinding> :
    MultipleCameraBaseFragment<VIEWMODEL, BINDING>() {

    abstract fun getTriggerButton(): ComposeView
    abstract fun getCamerasListView(): ComposeView
    abstract fun getHamburgerButton(): ImageView
    abstract fun getUnusedView(): ImageView?
    abstract fun getBackButton(): ImageView
    abstract fun getFirmwareUpdateCounterContainer(): FrameLayout
    abstract fun getFirmwareUpdateCounterTextView(): TextView

    override val previewImage: ImageView get() = getHamburgerButton()
    override val optionalImage: Any? get() = getUnusedView()
    override val contentView: View get() = getFirmwareUpdateCounterContainer()
    override val topComposeView: ComposeView get() = getCamerasListView()
    override val bottomComposeView: ComposeView get() = getTriggerButton()
    override val retryButton: ImageView get() = getBackButton()
    override val counterText: TextView get() = getFirmwareUpdateCounterTextView()

    final override fun observeEvents() {
        super.observeEvents()
        observeViewModel()
    }

    /** The screen's own observers; registered after the base's. */
    open fun observeViewModel() {}

    protected fun <T> observe(liveData: LiveData<T>, onChanged: (T) -> Unit) =
        observeLiveData(liveData, onChanged)
}

/**
 * For the multi-camera bracketing screen: views through getter functions, inflated through
 * createBinding; it shows no optional image and may hide its trigger.
 */
abstract class MultipleCameraTriggerFragment<VIEWMODEL : MultipleCameraBaseViewModel, BINDING : ViewBinding> :
    MultipleCameraBaseFragment<VIEWMODEL, BINDING>() {

    abstract val nullFragmentView: ImageView?

    abstract fun getBackButton(): ImageView
    abstract fun getCamerasListView(): ComposeView
    abstract fun getFirmwareUpdateCounterTextView(): TextView
    abstract fun getHamburgerButton(): ImageView
    abstract fun getTriggerButton(): ComposeView
    abstract fun getFirmwareUpdateCounterContainer(): FrameLayout

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BINDING

    final override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING =
        createBinding(inflater, group)

    override val previewImage: ImageView get() = getHamburgerButton()
    override val optionalImage: Any? get() = nullFragmentView
    override val contentView: View get() = getFirmwareUpdateCounterContainer()
    override val topComposeView: ComposeView get() = getCamerasListView()
    override val bottomComposeView: ComposeView get() = getTriggerButton()
    override val retryButton: ImageView get() = getBackButton()
    override val counterText: TextView get() = getFirmwareUpdateCounterTextView()

    /** Takes the trigger out of sight; the screen may also give up its layout space. */
    open fun hideTriggerButton() {
        getTriggerButton().visibility = View.INVISIBLE
    }
}
