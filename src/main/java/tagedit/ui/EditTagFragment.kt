/*
 * Binds the tag-editing base fragment to EditTagBinding. It hands over the code and name fields,
 * the value selector and additional-options lists, the grouping labels, entries and new-entry
 * inputs, and the save and generate-code buttons. It also supplies a fixed request key.
 * loadSelectedItem reads the id of the item to edit from the fragment arguments and passes it to
 * the view model, which is created lazily and scoped to this fragment. Every view getter reads
 * binding, so each one is only valid between inflation and view destruction.
 */
package tagedit.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.devices.ResourceProvider
import app.devices.ThemeValues
import app.ui.binding.EditTagBinding as ProjectEditBinding
import com.jallalio.unleashed.presentation.ui.customViews.EditTextWithLabel
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.modifyTag.tagEdit.EditTagViewModel
import javax.inject.Inject

/**
 * A fragment to edit tags
 */
class EditTagFragment : BaseTagModifyFragment<EditTagViewModel, ProjectEditBinding>() {
    companion object
    /**
     * These injected properties override members that the base class declares, so the base class
     * reads the injected values directly.
     */
    @Inject
    override lateinit var resourcesManager: ResourceProvider
    @Inject
    override lateinit var colors: ThemeValues

    override val viewModel: EditTagViewModel by viewModels()
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ProjectEditBinding {
        return ProjectEditBinding.inflate(inflater,container,false)
    }

    override fun getEditTagContainer(): ConstraintLayout {
        return binding.editTagContainer
    }
    override fun getLoadingContainer(): ConstraintLayout {
        return binding.loadingContainerLayout
    }

    override fun getCodeView(): EditTextWithLabel {
        return binding.codeView
    }

    override fun getFirstNameView(): EditTextWithLabel {
        return binding.firstNameView
    }

    override fun getLastNameView(): EditTextWithLabel {
        return binding.lastNameView
    }
    override fun getRequestKey(): String {
        // Returns the same literal on every call, so any code that matches results by this key
        // must use the identical text.
        return "editTagRequest"
    }

    override fun loadSelectedItem() {
        // requireArguments throws if no arguments bundle was set, and the cast throws if
        // "selectedItem" is absent or is not a Long.
        val selectedItem = requireArguments().get("selectedItem") as Long
        // Only the id is handed over; the view model receives nothing else from this fragment.
        viewModel.passArguments(selectedItem)
    }
    override fun getValueSelector(): RecyclerView {
        return binding.valueSelector
    }

    override fun getAdditionalOptionsList(): RecyclerView {
        return binding.additionalOptionsList
    }

    override fun getAdditionalInfo(): TextView {
        return binding.additionalInfo
    }

    override fun getValueSelectorExplanation(): TextView {
        return binding.valueSelectorExplanation
    }

    override fun getGroupingOneLabel(): TextView {
        return binding.groupingOneLabel
    }

    override fun getGroupingTwoLabel(): TextView {
        return binding.groupingTwoLabel
    }

    override fun getSaveButton(): Button {
        return binding.saveButton
    }

    override fun getGenerateCodeButton(): Button {
        return binding.generateCodeButton
    }

    override fun getGroupingOneEntry(): ProjectRowView {
        return binding.groupingOneEntry
    }

    override fun getGroupingTwoEntry(): ProjectRowView {
        return binding.groupingTwoEntry
    }

    override fun getNewGroupingOneEntry(): EditText {
        return binding.newGroupingOneEntry
    }

    /**
     * Overridden as a property with a custom getter rather than a function, so each access reads
     * the current binding.
     */
    override val newGroupingTwoEntry: EditText
        get() {
            return binding.newGroupingTwoEntry
        }
}
