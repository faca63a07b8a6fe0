/*
 * Connects a ProjectEditBinding layout to the abstract view roles of HiltAddTagFragment and passes
 * three launch arguments to AddTagViewModel. The injected ThemeValues and ResourceProvider are
 * exposed through overriding getters. Each view role is a getter that reads the binding on every
 * access instead of caching the view. When initViews runs, it reads the project id and two
 * grouping names from the fragment arguments under the companion keys and forwards them to the
 * view model in one call.
 */
package app.tags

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
import app.ui.binding.ProjectEditBinding
import com.jallalio.unleashed.presentation.ui.customViews.EditTextWithLabel
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.modifyTag.tagAdd.AddTagViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class AddTagFragment : HiltAddTagFragment<AddTagViewModel, ProjectEditBinding>() {

    /**
     * Callers must build this fragment's arguments bundle with these keys, because initViews reads
     * the same keys. If only one side is renamed, the value is never read.
     */
    companion object {
        fun projectIdKey(): String {
            return "projectId"
        }

        fun firstGroupingKey(): String {
            return "firstGroupingOfItem"
        }

        fun secondGroupingKey(): String {
            return "secondGroupingOfItem"
        }
    }

    @Inject
    lateinit var colors: ThemeValues

    @Inject
    lateinit var resourcesManager: ResourceProvider

    override val viewModel: AddTagViewModel by viewModels()

    /**
     * Several roles map to layout views whose ids do not match the role name, for example
     * autoCodeButton is saveButton and pickerTitle is emptyText. Any change to a layout id has to
     * be made here as well.
     */
    override val primaryRow: ProjectRowView
        get() = binding.firstProjectRow
    override val resultKey: String
        get() = "AddTagRequest"
    override val listView: RecyclerView
        get() = binding.itemList
    override val autoCodeLabel: TextView
        get() = binding.headerText
    override val loadingLayout: ConstraintLayout
        get() = binding.footerLayout
    override val mainLayout: ConstraintLayout
        get() = binding.detailsLayout
    override val dismissButton: Button
        get() = binding.cancelButton
    override val secondaryRow: ProjectRowView
        get() = binding.secondProjectRow
    override val pickerList: RecyclerView
        get() = binding.mediaList
    override val pickerTitle: TextView
        get() = binding.emptyText
    override val barcodeInput: EditTextWithLabel
        get() = binding.nameInput
    override val colorScheme: ThemeValues
        get() = colors
    override val firstNameLabel: TextView
        get() = binding.firstProjectLabel
    override val firstNameEditText: EditText
        get() = binding.titleEdit
    override val firstNameInput: EditTextWithLabel
        get() = binding.descriptionInput
    override val autoCodeButton: Button
        get() = binding.saveButton
    override val lastNameInput: EditTextWithLabel
        get() = binding.locationInput
    override val resourceProvider: ResourceProvider
        get() = resourcesManager
    override val lastNameLabel: TextView
        get() = binding.secondProjectLabel
    override val lastNameEditText: EditText
        get() = binding.notesEdit

    /**
     * requireArguments throws IllegalStateException when no bundle was set. A missing projectId
     * gives 0 from getLong, and a missing grouping name gives null. For example, a bundle with
     * projectId 42 and only the first grouping results in passArguments(42, name, null).
     */
    override fun initViews() {
        val itemId = requireArguments().getLong(projectIdKey())
        val projectName = requireArguments().getString(firstGroupingKey())
        val subProjectName = requireArguments().getString(secondGroupingKey())

        viewModel.passArguments(itemId, projectName, subProjectName)
    }

    /**
     * attachToParent is false because the fragment framework adds the returned root view to the
     * container itself.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ProjectEditBinding {
        return ProjectEditBinding.inflate(inflater, container, false)
    }
}
