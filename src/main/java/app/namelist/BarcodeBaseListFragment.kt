/*
 * Ties a name-list screen to BarcodeNameListViewModel and its generated binding. The subclass's
 * viewModel reaches the base fragment through createViewModel, and binding and navigator read the
 * base fragment's required binding and host. Most view getters are nullable, and the shown code
 * calls them only through safe calls, so a layout without one of those views skips that step.
 * Helpers let subclasses hide the search keyboard and observe LiveData.
 */
package app.namelist

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import app.barcode.ui.BaseBarcodeViewModel
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.devices.ThemeValues
import app.main2.MainNavigator
import app.ui.ViewModelBindingFragment
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel
import databinding.FragmentCameraInformationBindingImpl
import javax.inject.Inject

/**
 * Base of the name-list screen: the subclass supplies the view model, the binding and the views of
 * the barcode panel; once the view exists the base runs bindView, bindListeners and
 * bindImportOptionsFlows in that order.
 */
abstract class BarcodeBaseListFragment :
    ViewModelBindingFragment<BarcodeNameListViewModel, FragmentCameraInformationBindingImpl>() {

    /**
     * createViewModel returns this property as it is, so the subclass decides how the view model
     * is built.
     */
    abstract val viewModel: BarcodeNameListViewModel

    /**
     * Because these are lateinit, reading them before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var resourcesManager: ResourceProvider

    @Inject
    lateinit var themeValues: ThemeValues

    /**
     * This is the same object as viewModel under a second name.
     */
    protected val baseViewModel: BarcodeNameListViewModel get() = viewModel

    protected val binding: FragmentCameraInformationBindingImpl get() = requireBinding

    protected val navigator: MainNavigator get() = requireHost

    final override fun createViewModel(): BarcodeNameListViewModel = viewModel

    abstract fun getCameraInfoView(): CameraInfoView?
    abstract fun getFeatureActionGraphic(): ImageView?
    abstract fun getFeatureCloseButton(): TextView?
    abstract fun getFeatureLearnMoreButton(): Button?
    abstract fun getFeatureTitle(): TextView?
    abstract fun getFeatureRoot(): ConstraintLayout?
    abstract fun getBarcodeAppendIconLayout(): ConstraintLayout?
    abstract fun getBarcodeAppendCenterIcon(): TextView?
    abstract fun getCountdownProgressBar(): ProgressBar?
    abstract fun getDeleteBarcodeIcon(): TextView?
    abstract fun getTriggerButton(): ComposeView?
    abstract fun getFirmwareCounterContainer(): FrameLayout?
    abstract fun getFirmwareCounterText(): TextView?
    abstract fun getNullableTextView(): TextView?
    abstract fun getSavedBarcodeList(): ComposeView?
    abstract fun getModeTitle(): TextView?
    abstract fun getInfoMessageCompose(): ComposeView?
    abstract fun getHamburgerButton(): ImageView?
    abstract fun getHamburgerIconNullable(): ImageView?
    abstract fun getNullableComposeView(): ComposeView?
    abstract fun getNullableImageView(): ImageView?
    abstract fun getCameraSettingsProvider(): CameraSettingsProvider

    /**
     * onViewCreated runs again each time a new view is created, including on return from the back
     * stack, so each hook must be safe to run again on a fresh view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView()
        bindListeners()
        bindImportOptionsFlows()
    }

    /** Hook for the subclass's view set-up. */
    protected open fun bindView() {}

    /**
     * A subclass that overrides this must call super, or the feature layer's close button stops
     * hiding the layer.
     */
    protected open fun bindListeners() {
        // Closing the feature introduction hides its layer.
        getFeatureCloseButton()?.setOnClickListener { getFeatureRoot()?.isVisible = false }
    }

    /** Hook for the subclass's LiveData observers. */
    protected open fun bindImportOptionsFlows() {}

    /** Takes the focus off the search field and hides the keyboard; the query stays. */
    protected fun dismissSearch() {
        val search = binding.projectListLayout.searchEdittext
        // Without focus, the keyboard is taken as already closed and nothing is done.
        if (!search.hasFocus()) return
        search.clearFocus()
        // hideSoftInputFromWindow needs the field's window token; flags of 0 hide the keyboard
        // however it was opened.
        requireContext().getSystemService(InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(search.windowToken, 0)
    }

    /**
     * Wraps the base fragment's observeLiveData extension so subclasses can pass the LiveData as
     * an argument.
     */
    protected fun <T> observe(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        liveData.observeLiveData(onChanged)
    }
}
