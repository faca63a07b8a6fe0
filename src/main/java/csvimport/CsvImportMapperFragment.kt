/*
 * Fills the hooks of the generic import-mapper fragment with views from ProjectFormBinding and
 * wires them to CSVImportMapperViewModel. The file Uri taken from the fragment arguments goes to
 * the view model, which publishes column titles that label the barcode, name and grouping rows.
 * Tapping a column row selects that column, and the resulting source options fill the value
 * selector with the chosen value marked.
 */
package csvimport

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.csvImport.CSVImportMapperViewModel
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.csvImport.CSVImportMapperViewModel.ImportMapperEntries as ImportColumn
import app.ui.binding.ProjectFormBinding
import app.camera.model.CameraIconGlyphs
import javax.inject.Inject
import app.devices.ThemeValues
import csvimport.ImportMapperFragment as BaseViewModelFragment

class CsvImportMapperFragment : BaseViewModelFragment<CSVImportMapperViewModel, ProjectFormBinding>() {
	override val viewModel: CSVImportMapperViewModel by viewModels()
	override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProjectFormBinding =
		ProjectFormBinding.inflate(inflater, container, false)

	override val groupingOneRow get() = binding.groupingOneEntry
	override val groupingTwoRow get() = binding.groupingTwoEntry
	override val loadingContainer get() = binding.loadingContainerLayout
	override val requestKey get() = "importMapperRequest"
	override val doneButton get() = binding.doneButton
	override val importContainer get() = binding.importContainer
	override val valueSelectorExplanation get() = binding.valueSelectorExplanation
	override val valueSelector get() = binding.valueSelector
	override val projectNameEntry get() = binding.projectNameEntry

	/**
	 * Field-injected, and as lateinit it throws UninitializedPropertyAccessException if read
	 * before injection.
	 */
	@Inject
	override lateinit var colors: ThemeValues

	override fun setLeadingIcons() {
		super.setLeadingIcons()
		// All three column rows get the same table glyph, set after the base class has set its
		// icons.
		val icon = CameraIconGlyphs.Symbol20xTable
		binding.projectRowMiddle.setLeadingIcon(icon)
		binding.projectRowFooter.setLeadingIcon(icon)
		binding.projectRowTop.setLeadingIcon(icon)
	}
	override fun observeState() {
		super.observeState()
		observe(viewModel.sourceOptions) { sourceOptions ->
			val selected = sourceOptions.values[sourceOptions.selectedIndex]
			valueSelectorAdapter?.setValuePairs(sourceOptions.values.map { v -> Pair(v, v == selected)})
			binding.valueSelectorExplanation.text = getString(R.string.found_values, getString(sourceOptions.entry.optionId))
		}
		observe(viewModel.columnTitles) { list ->
			showColumnTitles(list)
		}
	}

	private fun showColumnTitles(list: List<Pair<ImportColumn, String>>) {
		// Only the five listed columns map to a row, and any other column in the list is ignored.
		list.forEach { (column, string) ->
			when(column) {
				ImportColumn.FIRST_NAME ->{binding.projectRowMiddle.setItemTitle(string)}
				ImportColumn.LAST_NAME ->{binding.projectRowFooter.setItemTitle(string)}
				ImportColumn.BARCODE ->{binding.projectRowTop.setItemTitle(string)}
				ImportColumn.GROUP1 ->{binding.groupingOneEntry.setItemTitle(string)}
				ImportColumn.GROUP2 ->{binding.groupingTwoEntry.setItemTitle(string)}
				else ->{}
			}
		}
	}

	override fun readFileUri() {
		// Throws if the fragment has no arguments, or if the entry is absent or not a Uri.
		val uri = requireArguments()["SelectedFileUri"] as Uri
		viewModel.setSourceFileUri(uri)
	}

	override fun bindClickListeners() {
		super.bindClickListeners()
		// Each row calls initValueMapping before naming its column: middle is first name, footer
		// is last name, and top is barcode.
		binding.projectRowMiddle.setOnClickListener {
			initValueMapping()
			viewModel.selectOption(ImportColumn.FIRST_NAME)
		}
		binding.projectRowFooter.setOnClickListener {
			initValueMapping()
			viewModel.selectOption(ImportColumn.LAST_NAME)
		}
		binding.projectRowTop.setOnClickListener {
			initValueMapping()
			viewModel.selectOption(ImportColumn.BARCODE)
		}
	}
	companion object
}
