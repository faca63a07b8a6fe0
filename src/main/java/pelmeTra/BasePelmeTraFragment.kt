/*
 * Drives a screen with three view-model states: a main layout, a picker list with its title, and a
 * loading overlay. onViewCreated runs initViews, initAdapter, setClickListeners and
 * observeViewModel in that order, and subclasses override these hooks and supply the views through
 * the abstract properties. Taps on the two rows and the dismiss button are forwarded to the view
 * model. Its dialogSignal is republished as a fragment result under resultKey. A SignalViewModel
 * shared with the parent fragment delivers back signals that are routed to handleBack.
 */
package pelmeTra

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.ui.ViewModelBindingFragment
import androidx.viewbinding.ViewBinding
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView
import ui.adapters.SettingValuesListAdapter

abstract class BasePelmeTraFragment<VIEWMODEL : BasePelmeTraViewModel, BINDING : ViewBinding> :
    ViewModelBindingFragment<VIEWMODEL, BINDING>() {

    /**
     * Scoped to the parent fragment, so parent and child get the same instance and the parent can
     * signal this fragment; requireParentFragment throws if this fragment is not hosted as a
     * child.
     */
    private val signalViewModel: SignalViewModel by viewModels(ownerProducer = { requireParentFragment() })

    protected val binding: BINDING get() = requireBinding

    abstract val dismissButton: Button

    abstract val pickerList: RecyclerView

    abstract val pickerTitle: TextView

    abstract val mainLayout: ConstraintLayout

    abstract val primaryRow: ProjectRowView

    abstract val secondaryRow: ProjectRowView

    abstract val loadingLayout: ConstraintLayout

    protected var navHelper: SettingValuesListAdapter?  = null

    /**
     * Used both as the fragment-result request key and as the key of the single Boolean entry in
     * the result bundle.
     */
    abstract val resultKey: String


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered last, so the initial MAIN_SCREEN state is rendered only after
        // views, adapter and click listeners are set up.
        initViews()
        initAdapter()
        setClickListeners()
        observeViewModel()
    }

    protected fun selectIndex(index: Int) {
        // The view model records the chosen index, and the list then jumps back to its first row.
        createViewModel().selectItemIndex(index)
        pickerList.scrollToPosition(0)
    }

    protected open fun observeViewModel() {
        signalViewModel.signal.clearPending()
        // Each back signal goes to handleBack, which leaves the picker for the main screen, or
        // emits false on dialogSignal when no picker is shown.
        signalViewModel.signal.observeLiveData {
            createViewModel().handleBack()
        }
        // Whatever Boolean the view model emits, from hideDialog or from a subclass, reaches the
        // parent's result listener under resultKey.
        createViewModel().dialogSignal.observeLiveData { triggered ->
            setFragmentResult(
                resultKey,
                bundleOf(
                    resultKey to triggered,
                ),
            )
        }
        createViewModel().uiStateLive.observeLiveData { uiState ->
            showUiState(uiState)
        }
    }

    /**
     * PICKER changes only the list, title and main layout, so loadingLayout visibility and the
     * dismiss button's enabled state stay as the previous state left them.
     */
    open fun showUiState(uiState: BasePelmeTraViewModel.ScreenState) {
        when (uiState) {
            BasePelmeTraViewModel.ScreenState.MAIN_SCREEN -> {
                pickerList.isGone = true
                pickerTitle.isGone = true
                mainLayout.isGone = false
                loadingLayout.isGone = true
                dismissButton.isEnabled = true
            }

            BasePelmeTraViewModel.ScreenState.PICKER -> {
                pickerList.isGone = false
                pickerTitle.isGone = false
                mainLayout.isGone = true
            }

            BasePelmeTraViewModel.ScreenState.LOADING -> {
                pickerList.isGone = true
                pickerTitle.isGone = true
                mainLayout.isGone = false
                loadingLayout.isGone = false
                // Cancel is unavailable while loading; only MAIN_SCREEN enables it again.
                dismissButton.isEnabled = false
            }
        }
    }

    /**
     * Empty hook that subclasses can override to set up views before the adapter and listeners.
     */
    protected open fun initViews() { }

    protected open fun setClickListeners() {
        primaryRow.setOnClickListener { onCurrentClicked(it) }
        secondaryRow.setOnClickListener { onAlternateClicked(it) }
        dismissButton.setOnClickListener { onCancelClicked(it) }
    }

    private fun onCurrentClicked(view: View) {
        hideSoftInput()
        // The view model supplies its current option and then receives it back, so the subclass
        // decides what the current option is and what selecting it does.
        createViewModel().selectOption(createViewModel().getCurrentOption())
    }

    private fun onAlternateClicked(view: View) {
        hideSoftInput()
        createViewModel().selectOption(createViewModel().getAlternateOption())
    }

    private fun onCancelClicked(view: View) {
        hideSoftInput()
        // The subclass's reset decides what cancelling restores.
        createViewModel().reset()
    }

    /**
     * Empty hook that subclasses can override to attach an adapter to pickerList.
     */
    protected open fun initAdapter() {
    }

}
