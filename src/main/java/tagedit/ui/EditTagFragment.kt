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
import app.ui.binding.ProjectEditBinding
import com.jallalio.unleashed.presentation.ui.customViews.EditTextWithLabel
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.modifyTag.tagEdit.EditTagViewModel
import javax.inject.Inject
import projectedit.BaseFormFragment as BaseTagModifyFragment

/**
 * A fragment to edit tags
 */
class EditTagFragment : BaseTagModifyFragment<EditTagViewModel, ProjectEditBinding>() {
    companion object
    @Inject
    lateinit var resourcesManager: ResourceProvider
    @Inject
    lateinit var colors: ThemeValues

    override val viewModel: EditTagViewModel by viewModels()
    override val colorScheme: ThemeValues
        get() = colors
    override val resourceProvider: ResourceProvider
        get() = resourcesManager
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ProjectEditBinding {
        return ProjectEditBinding.inflate(inflater,container,false)
    }

    override val mainLayout: ConstraintLayout get() {
        return binding.detailsLayout
    }
    override val loadingLayout: ConstraintLayout get() {
        return binding.footerLayout
    }

    override val barcodeInput: EditTextWithLabel get() {
        return binding.nameInput
    }

    override val firstNameInput: EditTextWithLabel get() {
        return binding.descriptionInput
    }

    override val lastNameInput: EditTextWithLabel get() {
        return binding.locationInput
    }
    /**
     * Fixed key returned to the base class for this fragment's requests; anything matching on it
     * must use this exact string.
     */
    override val resultKey: String get() {
        return "editTagRequest"
    }

    /**
     * Throws if the fragment was created without arguments, and the cast throws if "selectedItem"
     * is missing or is not a Long.
     */
    override fun initViews() {
        // The id read here is handed to the view model before any data for the tag is shown.
        val selectedItem = requireArguments().get("selectedItem") as Long
        viewModel.passArguments(selectedItem)
    }
    override val pickerList: RecyclerView get() {
        return binding.mediaList
    }

    override val listView: RecyclerView get() {
        return binding.itemList
    }

    override val autoCodeLabel: TextView get() {
        return binding.headerText
    }

    override val pickerTitle: TextView get() {
        return binding.emptyText
    }

    override val firstNameLabel: TextView get() {
        return binding.firstProjectLabel
    }

    override val lastNameLabel: TextView get() {
        return binding.secondProjectLabel
    }

    override val dismissButton: Button get() {
        return binding.cancelButton
    }

    override val autoCodeButton: Button get() {
        return binding.saveButton
    }

    override val primaryRow: ProjectRowView get() {
        return binding.firstProjectRow
    }

    override val secondaryRow: ProjectRowView get() {
        return binding.secondProjectRow
    }

    override val firstNameEditText: EditText get() {
        return binding.titleEdit
    }

    /**
     * Like the other views, its getter reads binding again on every access instead of caching the
     * view.
     */
    override val lastNameEditText: EditText
        get() {
            return binding.notesEdit
        }
}
