package csvimport

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.camera.model.CameraIconGlyphs
import app.devices.ThemeValues
import app.namelist2.NameListViewModel
import app.ui.base.BaseViewModelFragment
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView
import pelmeTra.BasePelmeTraViewModel
import pelmeTra.SignalViewModel
import ui.adapters.SettingValuesListAdapter

/**
 * Shell of a name-list import mapper: a main layout whose rows each open a picker of the source's
 * columns, a project name entry and a done button that runs the import. The picker replaces the
 * main layout while it is open, and the loading overlay covers it while the import runs. The
 * outcome (true when imported, false when left) goes to the parent under [requestKey].
 */
abstract class ImportMapperFragment<VIEWMODEL : NameListViewModel, BINDING : ViewBinding> :
    BaseViewModelFragment<VIEWMODEL, BINDING>() {

    /**
     * Scoped to the parent fragment, which triggers it for a back press, as for BasePelmeTraFragment.
     * Shown on its own, the fragment holds the signal itself and nothing triggers it.
     */
    private val signalViewModel: SignalViewModel by viewModels(ownerProducer = { parentFragment ?: this })

    abstract val groupingOneRow: ProjectRowView

    abstract val groupingTwoRow: ProjectRowView

    abstract val loadingContainer: ConstraintLayout

    abstract val requestKey: String

    abstract val doneButton: Button

    abstract val importContainer: ConstraintLayout

    abstract val valueSelectorExplanation: TextView

    abstract val valueSelector: RecyclerView

    abstract val projectNameEntry: EditText

    abstract var colors: ThemeValues

    protected var valueSelectorAdapter: SettingValuesListAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readFileUri()
        setLeadingIcons()
        initValueSelector()
        bindClickListeners()
        observeState()
    }

    /**
     * Hands the source named in the fragment's arguments to the view model.
     */
    abstract fun readFileUri()

    protected open fun setLeadingIcons() {
        groupingOneRow.setLeadingIcon(CameraIconGlyphs.Symbol20xTable)
        groupingTwoRow.setLeadingIcon(CameraIconGlyphs.Symbol20xTable)
    }

    private fun initValueSelector() {
        valueSelectorAdapter = SettingValuesListAdapter(requireContext(), ::onValueSelected)
        valueSelectorAdapter?.setHighlightColor(colors.highlightColor)
        valueSelector.layoutManager = LinearLayoutManager(requireContext())
        valueSelector.adapter = valueSelectorAdapter
    }

    private fun onValueSelected(index: Int) {
        viewModel.selectItemIndex(index)
        valueSelector.scrollToPosition(0)
    }

    protected open fun observeState() {
        signalViewModel.signal.clearPending()
        // A parent trigger acts as back: the picker returns to the main layout, otherwise leaving
        // is confirmed first.
        observe(signalViewModel.signal) {
            viewModel.handleBack()
        }
        // The same key names the fragment result and its bundle entry.
        observe(viewModel.dialogSignal) { imported ->
            setFragmentResult(requestKey, bundleOf(requestKey to imported))
        }
        observe(viewModel.uiStateLive) { uiState ->
            showUiState(uiState)
        }
        observe(viewModel.hint) { hint ->
            projectNameEntry.hint = hint
        }
    }

    protected open fun showUiState(uiState: BasePelmeTraViewModel.ScreenState) {
        val picking = uiState == BasePelmeTraViewModel.ScreenState.PICKER
        valueSelector.isGone = !picking
        valueSelectorExplanation.isGone = !picking
        importContainer.isGone = picking
        loadingContainer.isGone = uiState != BasePelmeTraViewModel.ScreenState.LOADING
        // Done stays disabled while the import runs.
        doneButton.isEnabled = uiState != BasePelmeTraViewModel.ScreenState.LOADING
    }

    protected open fun bindClickListeners() {
        groupingOneRow.setOnClickListener {
            initValueMapping()
            viewModel.selectOption(viewModel.getCurrentOption())
        }
        groupingTwoRow.setOnClickListener {
            initValueMapping()
            viewModel.selectOption(viewModel.getAlternateOption())
        }
        doneButton.setOnClickListener {
            initValueMapping()
            viewModel.reset()
        }
        // Every change sends the whole text; the view model stores an empty name as null.
        projectNameEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.updateText(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Closes the keyboard before the picker or the import takes over the screen.
     */
    protected fun initValueMapping() {
        hideSoftInput()
    }
}
