/*
 * Adapts BaseBarcodeFragment's view properties to getter methods: each overridden property calls
 * its getter on every read, so the subclass decides which binding view answers it. The binding
 * comes from createBinding through inflateBinding. The hooks observeUiEvents and
 * setUpClickListeners run the base first and then bindViewModelObservers and setupListeners, both
 * empty here. Theme colours reach subclasses through a ColorPalette built on each read.
 */
package barcodescan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.viewbinding.ViewBinding
import app.barcode.ui.BaseBarcodeFragment
import app.barcode.ui.BaseBarcodeViewModel
import app.devices.ThemeValues
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView

/**
 * Barcode screens that hand their views over through getters. The getters fill BaseBarcodeFragment's
 * views; the screen's binding, observers, listeners and colours go by the names the screen uses.
 */
abstract class BaseFragment<VIEWMODEL : BaseBarcodeViewModel, BINDING : ViewBinding> :
    BaseBarcodeFragment<VIEWMODEL, BINDING>() {

    /**
     * Called through inflateBinding with the inflater and parent group the base passes in.
     */
    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BINDING

    override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING =
        createBinding(inflater, group)

    /** Throws outside the view's lifetime; bindingOrNull is the safe form. */
    protected val binding: BINDING get() = requireBinding

    /**
     * The getters typed non-null must always return a view; the nullable ones let a layout without
     * that view leave the matching property null.
     */
    abstract fun getFirmwareUpdateCounterContainer(): View
    abstract fun getFirmwareUpdateCounterTextView(): TextView
    abstract fun getInfoMessageCompose(): ComposeView
    abstract fun getTriggerButton(): ComposeView
    abstract fun getSavedBarcodeList(): ComposeView
    abstract fun getBarcodeAppendIconLayout(): ConstraintLayout
    abstract fun getBarcodeCountdownProgressBar(): ProgressBar
    abstract fun getBarcodeAppendCenterIcon(): TextView
    abstract fun getHamburgerButton(): ImageView
    abstract fun getModeTitleTextView(): TextView
    abstract fun getDeleteBarcodeIcon(): TextView
    abstract fun getBarcodeTitle(): TextView?
    abstract fun getBarcodeButton(): Button?
    abstract fun getBarcodeContainer(): ConstraintLayout?
    abstract fun getBarcodeSubtitle(): TextView?
    abstract fun getHeaderIcon(): ImageView?
    abstract fun getCameraIcon(): ImageView?
    abstract fun getInfoTextView(): TextView?
    abstract fun getInfoCompose(): ComposeView?

    // Camera-info views: the info bar, the firmware update counter, messages, trigger and menu.
    override val badgeView: View get() = getFirmwareUpdateCounterContainer()
    override val countText: TextView get() = getFirmwareUpdateCounterTextView()
    override val messageListView: ComposeView? get() = getInfoMessageCompose()
    override val contentView: ComposeView? get() = getTriggerButton()
    override val primaryButton: ImageView? get() = getHamburgerButton()
    override val secondaryButton: ImageView? get() = getCameraIcon()
    override val secondaryIcon: ImageView? get() = getHeaderIcon()
    override val emptyStateView: ComposeView? get() = getInfoCompose()
    override val hintText: TextView? get() = getInfoTextView()
    override val titleText: TextView get() = getModeTitleTextView()

    // Barcode views: the saved list, the append icon with its countdown, clear and title.
    override val composeView: ComposeView get() = getSavedBarcodeList()
    override val primaryContainer: ConstraintLayout? get() = getBarcodeAppendIconLayout()
    override val progressBar: ProgressBar? get() = getBarcodeCountdownProgressBar()
    override val actionText: TextView? get() = getBarcodeAppendCenterIcon()
    override val primaryActionView: TextView? get() = getDeleteBarcodeIcon()
    /**
     * Falls back to the mode title when the layout has no barcode title, so titleView and
     * titleText can then be the same TextView.
     */
    override val titleView: TextView? get() = getBarcodeTitle() ?: getModeTitleTextView()
    override val secondaryText: TextView? get() = getBarcodeSubtitle()
    override val tertiaryButton: Button? get() = getBarcodeButton()
    override val emptyStateLayout: ConstraintLayout? get() = getBarcodeContainer()

    /**
     * Runs after super.observeUiEvents, so subclass observers attach after the base's.
     */
    protected open fun bindViewModelObservers() {
    }

    /**
     * Runs after the base's click listeners, so a click listener set here on the same view
     * replaces the base's.
     */
    protected open fun setupListeners() {
    }

    override fun observeUiEvents() {
        super.observeUiEvents()
        bindViewModelObservers()
    }

    override fun setUpClickListeners() {
        super.setUpClickListeners()
        setupListeners()
    }

    /**
     * A pass-through to observeLiveData under the name subclasses use.
     */
    protected fun <T> observe(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        observeLiveData(liveData, onChanged)
    }

    /**
     * A new palette is built on each read, wrapping whatever colors holds at that time.
     */
    protected val colorPalette: ColorPalette get() = ColorPalette(colors)

    /** The scan screen's colours by role, read from the theme. */
    class ColorPalette(private val colors: ThemeValues) {
        // Each colour is read from the theme values on access, not stored.
        val sendingColor: Int get() = colors.barcodeSendingColor
        val sentColor: Int get() = colors.barcodeSentColor
        val errorColor: Int get() = colors.barcodeErrorColor
        val torchOnColor: Int get() = colors.highlightColor
        // The torch colours reuse the highlight and overlay colours rather than barcode-specific
        // ones.
        val torchOffColor: Int get() = colors.getOverlayColor()
    }
}
