package ui.gotphotoimport

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.jallalio.unleashed.R
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.gotPhotoImport.GotPhotoImportMapperViewModel
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.gotPhotoImport.GotPhotoImportMapperViewModel.GotPhotoImportMapperEntries
import app.ui.binding.ProjectDetailBinding
import app.devices.ThemeValues
import app.camera.model.CameraIconGlyphs
import pelmeTra.BasePelmeTraViewModel

class GotPhotoImportMapperFragment : BaseBindingListFragment<GotPhotoImportMapperViewModel,ProjectDetailBinding>() {

    lateinit var colors: ThemeValues

    private val viewModelDelegate: GotPhotoImportMapperViewModel by viewModels()
    override val viewModel: GotPhotoImportMapperViewModel get() = viewModelDelegate
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = ProjectDetailBinding.inflate(inflater, container, false)

    override val requestKey: String get() = "gotPhotoImportMapperRequest"

    override val actionButton: Button get() = binding.doneButton
    override val projectNameEntry: TextView get() = binding.projectNameEntry
    override val importContainer: ConstraintLayout get() = binding.importContainer
    override val loadingContainer: ConstraintLayout get() = binding.loadingContainerLayout
    override val liveView: RecyclerView get() = binding.valueSelector

    override val groupingOneEntry: ProjectRowView get() = binding.groupingOneEntry
    override val groupingTwoEntry: ProjectRowView get() = binding.groupingTwoEntry

    override val mappingExplanation: TextView get() = binding.valueSelectorExplanation

    private fun setGroupTitles(values: List<Pair<BasePelmeTraViewModel.ListOption, String>>) {
        // Options other than these four are ignored, and a later pair for the same option
        // overwrites the earlier title.
        values.forEach { (id, value) ->
            when (id) {
                GotPhotoImportMapperEntries.GROUP1 -> binding.groupingOneEntry.itemTitle = value
                GotPhotoImportMapperEntries.GROUP2 -> binding.groupingTwoEntry.itemTitle = value
                GotPhotoImportMapperEntries.SPARE_SUBJECTS -> binding.spareSubjectsEntry.itemTitle = value
                GotPhotoImportMapperEntries.SYNC_PERIOD -> binding.syncPeriodEntry.itemTitle = value
            }
        }
    }

    private fun onSpareSubjectsClicked(view: View) {
        viewModel.optionSelected(GotPhotoImportMapperEntries.SPARE_SUBJECTS)
    }
    private fun onSyncPeriodClicked(view: View) {
        viewModel.optionSelected(GotPhotoImportMapperEntries.SYNC_PERIOD)
    }

    override fun setupObservers() {
        super.setupObservers()

        // selectedIndex must be a valid index into values; an empty list or an out-of-range index
        // throws here.
        collectAndObserve(viewModel.selectorState) { state ->
            val selectedValue = state.values[state.selectedIndex]

            // Rows are marked by equality with the selected value, so every duplicate of it is
            // marked selected. Skipped entirely while valueAdapter is null.
            valueAdapter?.setValuePairs(state.values.map { it to (it == selectedValue) })

            // Spare subjects and sync period have fixed titles; every other option is formatted
            // into the generic mapping prompt by its string id.
            binding.valueSelectorExplanation.text = when(state.option) {
                GotPhotoImportMapperEntries.SPARE_SUBJECTS -> getString(R.string.gotphoto_spare_subject_select_list_title)
                GotPhotoImportMapperEntries.SYNC_PERIOD -> getString(R.string.gotphoto_sync_period_select_list_title)
                else -> this@GotPhotoImportMapperFragment.getString(R.string.gotphoto_how_to_map_to,getString(state.option.optionId))
            }
        }

        collectAndObserve(viewModel.mappingTitles) { mappingList ->
            setGroupTitles(mappingList)
        }
    }

    override fun updateUiState(uiState: BasePelmeTraViewModel.ScreenState) {
        super.updateUiState(uiState)

        // Recomputed on every UI state update, so visibility follows the view model's current
        // answer.
        binding.valueSelectorExplanationLonger.isVisible = viewModel.showsLongerExplanation()

    }

    override fun readArguments() {
        // Both casts throw if the key is missing or holds another type. The list cast is
        // unchecked, so a list with wrong element types fails only when an element is used.
        val selectedJob = requireArguments()["SelectedJobId"] as String
        @Suppress("UNCHECKED_CAST")
        val subjects = requireArguments()["SubjectList"] as List<GotPhotoJobSubjectsListResponse>

        viewModel.setJobAndSubjects(selectedJob,subjects)
    }

    override fun setupListeners() {
        super.setupListeners()

        binding.spareSubjectsEntry.setOnClickListener(::onSpareSubjectsClicked)
        binding.syncPeriodEntry.setOnClickListener(::onSyncPeriodClicked)
    }

    override fun setupIcons() {
        super.setupIcons()
        binding.spareSubjectsEntry.setLeadingIcon(CameraIconGlyphs.Symbol20xUser)
        binding.syncPeriodEntry.setLeadingIcon(CameraIconGlyphs.Symbol20Sync)
    }

    override val themeValues: ThemeValues get() = colors

    companion object
}
