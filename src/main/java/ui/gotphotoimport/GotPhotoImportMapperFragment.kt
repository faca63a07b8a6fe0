/*
 * Connects a name-input screen to the GotPhoto import mapper view model. initViews passes the job
 * id and subject list from the fragment arguments into the view model. observeViewModel then draws
 * the selection state into the picker list and its title, and draws the label pairs into the four
 * setting rows. Tapping the tertiary or quaternary row asks the view model to select spare
 * subjects or sync period, and that choice comes back through the selection stream. On each screen
 * state, the footer label is shown or hidden depending on whether spare subjects are selected.
 */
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
import app.namelist2.BaseNameInputFragment
import javax.inject.Inject

class GotPhotoImportMapperFragment : BaseNameInputFragment<GotPhotoImportMapperViewModel,ProjectDetailBinding>() {

    /**
     * Returned by getUiConfig, so it must be injected before the base class asks for its theme
     * values.
     */
    @Inject
    lateinit var colors: ThemeValues

    private val viewModelDelegate: GotPhotoImportMapperViewModel by viewModels()
    /**
     * The delegate is created lazily once for this fragment, so every createViewModel() call in
     * this class returns the same instance.
     */
    override fun createViewModel(): GotPhotoImportMapperViewModel = viewModelDelegate
    override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?) = ProjectDetailBinding.inflate(inflater, group, false)

    override val resultKey: String get() = "gotPhotoImportMapperRequest"

    override val dismissButton: Button get() = requireBinding.captureProjectCancel
    override fun getNameEditText(): TextView = requireBinding.captureProjectEditName
    override val mainLayout: ConstraintLayout get() = requireBinding.captureProjectInitiationDialogSettingContainer
    override val loadingLayout: ConstraintLayout get() = requireBinding.captureProjectInitiationDialogContentContainer
    override val pickerList: RecyclerView get() = requireBinding.recyclerView

    override val primaryRow: ProjectRowView get() = requireBinding.captureProjectPrimarySettingValue
    override val secondaryRow: ProjectRowView get() = requireBinding.captureProjectSecondarySettingValue

    override val pickerTitle: TextView get() = requireBinding.captureProjectSessionEmptyLabel

    /**
     * Each pair's option is matched to one of four rows, and an option matching none of the
     * branches is ignored. If the same entry appears twice, the later title overwrites the earlier
     * one.
     */
    private fun setGroupTitles(values: List<Pair<BasePelmeTraViewModel.ListOption, String>>) {
        values.forEach { (id, value) ->
            when (id) {
                GotPhotoImportMapperEntries.GROUP1 -> requireBinding.captureProjectPrimarySettingValue.setItemTitle(value)
                GotPhotoImportMapperEntries.GROUP2 -> requireBinding.captureProjectSecondarySettingValue.setItemTitle(value)
                GotPhotoImportMapperEntries.SPARE_SUBJECTS -> requireBinding.captureProjectTertiarySettingValue.setItemTitle(value)
                GotPhotoImportMapperEntries.SYNC_PERIOD -> requireBinding.captureProjectQuaternarySettingValue.setItemTitle(value)
            }
        }
    }

    /**
     * The unused View parameter lets this method fit View.OnClickListener, so it can be passed as
     * a method reference in setClickListeners.
     */
    private fun onSpareSubjectsClicked(view: View) {
        createViewModel().selectOption(GotPhotoImportMapperEntries.SPARE_SUBJECTS)
    }
    private fun onSyncPeriodClicked(view: View) {
        createViewModel().selectOption(GotPhotoImportMapperEntries.SYNC_PERIOD)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // selectedIndex must be a valid index into values. For example, an empty values list with
        // index 0 throws IndexOutOfBoundsException before any row or title is updated.
        createViewModel().selection.observeLiveData { state ->
            val selectedValue = state.values[state.selectedIndex]

            // Rows are marked by equality with the selected value, so every duplicate of it is
            // marked selected. Skipped entirely while navHelper is null.
            navHelper?.setValuePairs(state.values.map { it to (it == selectedValue) })

            // The spare-subjects and sync-period entries each have their own title string. Any
            // other entry fills a format string with the text of its own optionId resource.
            pickerTitle.text = when(state.entry) {
                GotPhotoImportMapperEntries.SPARE_SUBJECTS -> getString(R.string.gotphoto_spare_subject_select_list_title)
                GotPhotoImportMapperEntries.SYNC_PERIOD -> getString(R.string.gotphoto_sync_period_select_list_title)
                else -> this@GotPhotoImportMapperFragment.getString(R.string.gotphoto_how_to_map_to,getString(state.entry.optionId))
            }
        }

        // Each emission sets titles again for every pair in the list, and rows whose entry is
        // missing keep their previous title.
        createViewModel().labels.observeLiveData { mappingList ->
            setGroupTitles(mappingList)
        }
    }

    override fun showUiState(uiState: BasePelmeTraViewModel.ScreenState) {
        super.showUiState(uiState)

        // This is recomputed only when a ScreenState reaches this method.
        requireBinding.captureProjectSectionFooterLabel.isVisible = createViewModel().isSpareSubjectsSelected()

    }

    override fun initViews() {
        // requireArguments throws if the fragment has no arguments. A missing "SelectedJobId" key
        // gives null, and the cast to non-null String then throws. The list cast is unchecked, so
        // wrong element types only fail once the elements are used.
        val selectedJob = requireArguments()["SelectedJobId"] as String
        @Suppress("UNCHECKED_CAST")
        val subjects = requireArguments()["SubjectList"] as List<GotPhotoJobSubjectsListResponse>

        createViewModel().passArguments(selectedJob,subjects)
    }

    override fun setClickListeners() {
        super.setClickListeners()

        // Only the tertiary and quaternary rows get listeners here. The primary and secondary rows
        // are handed to the base class through the overrides above.
        requireBinding.captureProjectTertiarySettingValue.setOnClickListener(::onSpareSubjectsClicked)
        requireBinding.captureProjectQuaternarySettingValue.setOnClickListener(::onSyncPeriodClicked)
    }

    override fun initAdapter() {
        super.initAdapter()
        // These icons are set after super.initAdapter() has run its own setup.
        requireBinding.captureProjectTertiarySettingValue.setLeadingIcon(CameraIconGlyphs.Symbol20xUser)
        requireBinding.captureProjectQuaternarySettingValue.setLeadingIcon(CameraIconGlyphs.Symbol20Sync)
    }

    override fun getUiConfig(): ThemeValues = colors

    companion object
}
