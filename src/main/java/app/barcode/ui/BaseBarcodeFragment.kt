/*
 * Provides an abstract fragment that binds a barcode screen's views to a view model. Subclasses
 * supply the views, and most of them are nullable, so any view that is absent is skipped. The
 * theme colors, the animator and the resources are injected. setUpViews installs a Compose list of
 * saved barcodes and a title gradient that is rebuilt on each layout. observeUiEvents turns the
 * view model's LiveData into colors, enabled flags, progress, navigation, activity launches and
 * sound playback, and setUpClickListeners routes taps through companion helpers to view-model
 * calls.
 */
package app.barcode.ui

import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.camera.settings.CameraSettingsProvider
import app.camera.settings.animateTextColor
import app.camerainfo.BaseCameraInfoFragment
import app.devices.ThemeValues
import app.main2.MainNavigator
import app.devices.ResourceProvider as ResourcesManager
import app.ui.compose.EntaggedSavedBarcodeList
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import javax.inject.Inject

abstract class BaseBarcodeFragment<VIEWMODEL: BaseBarcodeViewModel, BINDING: ViewBinding>: BaseCameraInfoFragment<VIEWMODEL, BINDING>() {

    abstract val actionText: TextView?
    abstract val progressBar: ProgressBar?
    abstract val primaryActionView: TextView?
    abstract val primaryContainer: ConstraintLayout?
    abstract val titleView: TextView?
    override val secondaryIcon: ImageView? = null
    abstract val barcodeImage: ImageView?
    override val loadingView: ComposeView? = null
    /**
     * These base-class views are fixed to null here, so the base fragment receives none of them
     * unless a subclass overrides them again.
     */
    override val hintText: TextView? = null
    override val pickerView: PickerView? = null
    override val errorView: RecyclerView? = null
    override val imageView: ImageView? = null
    abstract val secondaryText: TextView?
    abstract val tertiaryButton: Button?
    abstract val emptyStateLayout: ConstraintLayout?
    abstract val composeView: ComposeView

    abstract val viewModel: VIEWMODEL

    /**
     * The base class takes the subclass's viewModel property as its view model, so that property
     * must be ready whenever the base class asks for it.
     */
    override fun createViewModel(): VIEWMODEL = viewModel

    /**
     * This is evaluated on every access rather than cached.
     */
    protected val navigator: MainNavigator get() = requireHost

    /**
     * This returns the injected animator, so reading it before injection throws, because the
     * backing property is lateinit.
     */
    override val cameraSettingsProvider: CameraSettingsProvider get() = animator

    /** The action text fades to [color] over [duration] ms. */
    private fun animateTextColor(view: TextView, color: Int, duration: Long) {
        view.animateTextColor(color, duration)
    }

    @Inject
    protected lateinit var colors: ThemeValues

    @Inject
    protected lateinit var animator: CameraSettingsProvider

    /**
     * A new player is assigned on each stateTertiaryText emission, so it stays uninitialized until
     * the first sound is played.
     */
    lateinit var mediaPlayer: MediaPlayer

    @Inject
    lateinit var resourcesManager: ResourcesManager

    companion object {
        /**
         * This exposes the protected navigator to the companion's helpers and to other callers
         * that hold a fragment reference.
         */
        fun getNavigator(fragment: BaseBarcodeFragment<*, *>): MainNavigator = fragment.navigator

        /**
         * The shader runs horizontally from x=0 to the view's current width and is clamped beyond
         * it. A 300 px title gets a gradient over 0 to 300, for example. The layout bounds
         * parameters are not used.
         */
        private fun applyTextGradient(fragment: BaseBarcodeFragment<*, *>, v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val gradient = LinearGradient(0f, 0f, v.width.toFloat(), 0f, fragment.colors.titleGradientStartColor, fragment.colors.titleGradientEndColor, Shader.TileMode.CLAMP)
            fragment.titleView?.paint?.shader = gradient
        }

        /**
         * Each click helper forwards one tap to a single view-model call and ignores the View
         * argument.
         */
        private fun onPrimaryClick(fragment: BaseBarcodeFragment<*, *>, v: View) {
            fragment.viewModel.toggleAutoRetry()
        }

        private fun onSecondaryClick(fragment: BaseBarcodeFragment<*, *>, v: View) {
            fragment.viewModel.sendSpaceBarcode()
        }

        private fun onTertiaryClick(fragment: BaseBarcodeFragment<*, *>, v: View) {
            fragment.viewModel.onInitialBarcodeReady()
        }

        private fun onQuaternaryClick(fragment: BaseBarcodeFragment<*, *>, v: View) {
            fragment.viewModel.onBarcodeCleared()
        }

        /**
         * This makes the same call as onTertiaryClick, so the barcode image and the secondary text
         * behave alike.
         */
        private fun onAltTertiaryClick(fragment: BaseBarcodeFragment<*, *>, v: View) {
            fragment.viewModel.onInitialBarcodeReady()
        }

        /**
         * Setting even an empty listener makes the view clickable, so it consumes taps instead of
         * passing them to the views beneath it.
         */
        private fun onNoOpClick(v: View) {}
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guard is needed because no player exists until a sound has been requested.
        if (::mediaPlayer.isInitialized) mediaPlayer.release()
        // This shows the host's FAB again once the barcode screen's view is gone.
        navigator.setFabVisible(true)
    }

    private fun setupGradientOnLayout() {
        // The gradient is recomputed on every layout change, so it follows width changes.
        titleView?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            applyTextGradient(this, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
    }

    /**
     * Each listed state fades the primary action's text to its own theme color over 200 ms, and
     * any other state leaves the color as it is. The view is enabled in every state except
     * BARCODE_NOT_AVAILABLE. For example, SENDING gives the sending color and an enabled view.
     */
    private fun applyBarcodeState(state: BaseBarcodeViewModel.BarcodeUiState) {
        when (state) {
            BaseBarcodeViewModel.BarcodeUiState.BARCODE_NOT_AVAILABLE ->
                primaryActionView?.let { animateTextColor(it, colors.barcodeUnavailableColor, 200) }
            BaseBarcodeViewModel.BarcodeUiState.IDLE ->
                primaryActionView?.let { animateTextColor(it, colors.barcodeIdleColor, 200) }
            BaseBarcodeViewModel.BarcodeUiState.SENDING ->
                primaryActionView?.let { animateTextColor(it, colors.barcodeSendingColor, 200) }
            BaseBarcodeViewModel.BarcodeUiState.SENT_EQUAL_CURRENT ->
                primaryActionView?.let { animateTextColor(it, colors.barcodeSentColor, 200) }
            BaseBarcodeViewModel.BarcodeUiState.ERROR ->
                primaryActionView?.let { animateTextColor(it, colors.barcodeErrorColor, 200) }
            else -> {}
        }
        primaryActionView?.isEnabled = state != BaseBarcodeViewModel.BarcodeUiState.BARCODE_NOT_AVAILABLE
    }

    private fun setupSavedBarcodeList() {
        composeView.setContent {
            // Until the first emission the pair is (null, null), so the list shows a single
            // loading string and uses "," as the delimiter.
            val features = viewModel.getFeatureList().observeAsState(Pair(null, null)).value
            val pinned = features.first ?: listOf(resourcesManager.getString(R.string.loading))
            val currentBarcode = features.second ?: ","
            EntaggedSavedBarcodeList(
                list = pinned,
                uiStateLiveData = viewModel.uiState,
                delimiter = currentBarcode
            )
        }
    }

    override fun setUpViews() {
        super.setUpViews()
        setupSavedBarcodeList()
        setupGradientOnLayout()
    }

    override fun observeUiEvents() {
        super.observeUiEvents()
        // The content view is shown only while the feature is disabled and hidden once it is
        // enabled.
        observeLiveData(viewModel.getFeatureEnabled()) { enabled ->
            contentView?.visibility = if (!enabled) View.VISIBLE else View.GONE
        }

        observeLiveData(viewModel.hasBarcodes) { hasBarcodes ->
            actionText?.isEnabled = !hasBarcodes
            actionText?.setTextColor(viewModel.statusIconResId)
            progressBar?.let { pb ->
                pb.progressDrawable?.setColorFilter(viewModel.statusIconResId, PorterDuff.Mode.SRC_IN)
            }
        }

        observeLiveData(viewModel.state) { applyBarcodeState(it) }

        observeLiveData(viewModel.barcodeCount) {
            // The count is used directly as the progress value, so it is read against the progress
            // bar's maximum.
            progressBar?.progress = it
            actionText?.let { tv ->
                tv.setTextColor(viewModel.statusIconResId)
            }
        }

        observeLiveData(viewModel.statePrimaryText) {
            // Every emission triggers this navigation with a horizontal animation, whatever value
            // was emitted.
            getNavigator(this).launchFragment(25, true, false, null, MainActivity.AnimationType.HORIZONTAL)
        }
        observeLiveData(viewModel.stateSecondaryText) {
            // The emitted value is used as the intent to start.
            startActivity(it)
        }
        observeLiveData(viewModel.stateTertiaryText) {
            // Each emission creates a fresh player for the emitted resource and replaces the
            // previous reference. The completion listener then releases that player once playback
            // ends.
            mediaPlayer = MediaPlayer.create(requireContext(), it)
            mediaPlayer.setOnCompletionListener { player -> player.release() }
            mediaPlayer.start()
        }
    }

    override fun setUpClickListeners() {
        super.setUpClickListeners()

        // Listeners are attached only to the views the subclass actually provides.
        primaryContainer?.setOnClickListener { onPrimaryClick(this, it) }
        primaryActionView?.setOnClickListener { onSecondaryClick(this, it) }
        secondaryText?.setOnClickListener { onTertiaryClick(this, it) }
        tertiaryButton?.setOnClickListener { onQuaternaryClick(this, it) }
        barcodeImage?.setOnClickListener { onAltTertiaryClick(this, it) }
        emptyStateLayout?.setOnClickListener { onNoOpClick(it) }
    }
}
