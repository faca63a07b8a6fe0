/*
 * Adapts the base form's property contract to a method contract: a subclass implements the get
 * methods and the two abstract properties, and the overrides below forward to them. Nothing is
 * cached here, so the base form sees whatever the subclass returns at the moment it reads a
 * property. A getter that depends on something created later, such as a binding, must not be read
 * before that thing exists.
 */
package tagedit.ui

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.devices.ResourceProvider
import app.devices.ThemeValues
import com.jallalio.unleashed.presentation.ui.customViews.EditTextWithLabel
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView
import projectedit.BaseFormFragment
import projectedit.BaseTagModifyViewModel

/**
 * The tag form with its views handed over through getters: each getter supplies one of
 * [BaseFormFragment]'s views, the save button is the form's dismiss button, and loadSelectedItem
 * runs when the form sets up its views.
 */
abstract class BaseTagModifyFragment<VIEWMODEL : BaseTagModifyViewModel, BINDING : ViewBinding> :
    BaseFormFragment<VIEWMODEL, BINDING>() {

    /**
     * Backs resourceProvider. Because it is a var, a subclass may set or inject it after
     * construction, and each read of resourceProvider then sees the latest value.
     */
    abstract var resourcesManager: ResourceProvider
    /**
     * Backs colorScheme in the same way that resourcesManager backs resourceProvider.
     */
    abstract var colors: ThemeValues

    abstract fun getEditTagContainer(): ConstraintLayout
    abstract fun getLoadingContainer(): ConstraintLayout
    abstract fun getCodeView(): EditTextWithLabel
    abstract fun getFirstNameView(): EditTextWithLabel
    abstract fun getLastNameView(): EditTextWithLabel
    abstract fun getRequestKey(): String
    abstract fun loadSelectedItem()
    abstract fun getValueSelector(): RecyclerView
    abstract fun getAdditionalOptionsList(): RecyclerView
    abstract fun getAdditionalInfo(): TextView
    abstract fun getValueSelectorExplanation(): TextView
    abstract fun getGroupingOneLabel(): TextView
    abstract fun getGroupingTwoLabel(): TextView
    abstract fun getSaveButton(): Button
    abstract fun getGenerateCodeButton(): Button
    abstract fun getGroupingOneEntry(): ProjectRowView
    abstract fun getGroupingTwoEntry(): ProjectRowView
    abstract fun getNewGroupingOneEntry(): EditText
    /**
     * Unlike the other views, this is an abstract property rather than a get method, and
     * lastNameEditText reads it directly.
     */
    abstract val newGroupingTwoEntry: EditText

    /**
     * Each override is a computed getter, not a stored field. It calls into the subclass on every
     * access, so a subclass may return a different view or key over time.
     */
    override val mainLayout: ConstraintLayout get() = getEditTagContainer()
    override val loadingLayout: ConstraintLayout get() = getLoadingContainer()
    override val barcodeInput: EditTextWithLabel get() = getCodeView()
    override val firstNameInput: EditTextWithLabel get() = getFirstNameView()
    override val lastNameInput: EditTextWithLabel get() = getLastNameView()
    override val resultKey: String get() = getRequestKey()
    override val pickerList: RecyclerView get() = getValueSelector()
    override val listView: RecyclerView get() = getAdditionalOptionsList()
    override val autoCodeLabel: TextView get() = getAdditionalInfo()
    override val pickerTitle: TextView get() = getValueSelectorExplanation()
    /**
     * The names cross over here: the base form's first-name and last-name labels, rows and edit
     * texts map onto the subclass's grouping-one and grouping-two views.
     */
    override val firstNameLabel: TextView get() = getGroupingOneLabel()
    override val lastNameLabel: TextView get() = getGroupingTwoLabel()
    override val dismissButton: Button get() = getSaveButton()
    override val autoCodeButton: Button get() = getGenerateCodeButton()
    override val primaryRow: ProjectRowView get() = getGroupingOneEntry()
    override val secondaryRow: ProjectRowView get() = getGroupingTwoEntry()
    override val firstNameEditText: EditText get() = getNewGroupingOneEntry()
    override val lastNameEditText: EditText get() = newGroupingTwoEntry
    override val colorScheme: ThemeValues get() = colors
    override val resourceProvider: ResourceProvider get() = resourcesManager

    /**
     * This hook does no other work, so any view wiring a subclass needs has to happen inside its
     * loadSelectedItem.
     */
    override fun initViews() {
        loadSelectedItem()
    }
}
