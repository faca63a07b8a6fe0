/*
 * Abstract base for a form that edits a first name, a last name, a barcode and a list of
 * label/value pairs, kept in sync with a BaseTagModifyViewModel. Subclasses supply the views,
 * theme, resources and view model. setClickListeners sends each edit into the view model, and
 * observeViewModel writes view-model state back into the views. initAdapter sets the labels and
 * attaches the picker and pair adapters. Pair lists that arrive before initAdapter runs are
 * dropped, because selectorAdapter is still null.
 */
package projectedit

import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.camera.model.CameraIconGlyphs
import app.devices.ResourceProvider
import app.devices.ThemeValues
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.customViews.EditTextWithLabel
import pelmeTra.BasePelmeTraFragment
import tagedit.ui.KeyValueAdapter
import ui.adapters.SettingValuesListAdapter

abstract class BaseFormFragment<VIEWMODEL : BaseTagModifyViewModel, BINDING : ViewBinding> :
    BasePelmeTraFragment<VIEWMODEL, BINDING>() {

    abstract val listView: RecyclerView
    abstract val firstNameInput: EditTextWithLabel
    abstract val lastNameInput: EditTextWithLabel
    abstract val barcodeInput: EditTextWithLabel

    abstract val firstNameLabel: TextView
    abstract val lastNameLabel: TextView

    abstract val autoCodeButton: Button
    abstract val autoCodeLabel: TextView

    abstract val colorScheme: ThemeValues
    abstract val firstNameEditText: EditText
    abstract val lastNameEditText: EditText
    abstract val resourceProvider: ResourceProvider

    abstract val viewModel: VIEWMODEL

    /**
     * The base class receives the same instance that the subclass declares in viewModel.
     */
    override fun createViewModel(): VIEWMODEL = viewModel

    /**
     * This stays null until initAdapter; any setItems call before then is skipped by the safe
     * call.
     */
    private var selectorAdapter: KeyValueAdapter? = null

    override fun setClickListeners() {
        super.setClickListeners()

        // Each labelled input sends its full text, tagged with its EntryType, on every change.
        firstNameInput.addTextChangeListener { viewModel.entryTextChanged(BaseTagModifyViewModel.EntryType.FIRST_NAME, it.toString()) }
        lastNameInput.addTextChangeListener { viewModel.entryTextChanged(BaseTagModifyViewModel.EntryType.LAST_NAME, it.toString()) }
        barcodeInput.addTextChangeListener { viewModel.entryTextChanged(BaseTagModifyViewModel.EntryType.BARCODE, it.toString()) }


        // The plain name fields report on every keystroke through onTextChanged, using separate
        // setters; the other two watcher callbacks do nothing.
        firstNameEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.setFirstNameValue(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        lastNameEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.setLastNameValue(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
        autoCodeButton.setOnClickListener { onAutoCodeClick(it) }

        autoCodeLabel.setOnClickListener { onAutoCodeLabelClick(it) }

    }

    override fun observeViewModel() {
        super.observeViewModel()

        // The text is written only when it differs from what is shown. Echoing the user's own
        // typing, for example "Ann" back onto "Ann", would otherwise re-fire the change listener
        // and reset the text.
        viewModel.getFirstNameData().observeLiveData {
            if (it != firstNameInput.editTextText.toString()) {
                firstNameInput.editTextText = it
            }
        }
        viewModel.getLastNameData().observeLiveData {
            if (it != lastNameInput.editTextText.toString()) {
                lastNameInput.editTextText = it
            }
        }
        viewModel.getBarcodeLiveData().observeLiveData {
            if (it != barcodeInput.editTextText.toString()) {
                barcodeInput.editTextText = it
            }
        }

        viewModel.getFirstGroupVisible().observeLiveData { visible ->
            primaryRow.isVisible = visible

            firstNameLabel.isVisible =  visible
            // The edit text is only hidden here; showing it is up to group1Selectable
            if (!visible) {
                firstNameEditText.isVisible = false
            }
        }
        viewModel.getSecondGroupVisible().observeLiveData { visible ->
            secondaryRow.isVisible =  visible

            lastNameLabel.isVisible =  visible
            // The edit text is only hidden here; showing it is up to group2Selectable
            if (!visible) {
                lastNameEditText.isVisible = false
            }
        }

        // The first value indexes into the second, and that entry becomes the row title; for
        // example, (2, items) shows items[2].
        viewModel.getFirstGroupingData().observeLiveData { pair ->
            val (selectorValue, pickerItems) = pair
            val titleText = pickerItems[selectorValue]
            primaryRow.setItemTitle(titleText)
        }

        viewModel.getSecondGroupingData().observeLiveData { pair ->
            val (selectorValue, pickerItems) = pair
            val titleText = pickerItems[selectorValue]
            secondaryRow.setItemTitle(titleText)
        }

        viewModel.getGroupLabelText().observeLiveData { text ->
            firstNameLabel.text = text
        }

        viewModel.getSecondGroupLabelText().observeLiveData { text ->
            lastNameLabel.text = text
        }

        // Visibility of this edit text depends on the order of emissions. If the group hides it
        // and a later selectable value of true arrives, it is shown again.
        viewModel.getGroup1Selectable().observeLiveData { selectable ->
            firstNameEditText.isVisible = selectable
        }

        viewModel.getGroup2Selectable().observeLiveData { selectable ->
            lastNameEditText.isVisible = selectable
        }

        // Before initAdapter, navHelper is null and these items are ignored.
        viewModel.getPickerItems().observeLiveData { items ->
            navHelper?.setValuePairs(items)
        }
        viewModel.getPickerMessage().observeLiveData { text ->
            pickerTitle.text = text
        }

        // One flag controls the barcode input and the auto-code button together. The string chosen
        // here becomes the barcode field's hint, not the button text. When the flag is true the
        // hint is the auto-code text, and when it is false it is the hex hint.
        viewModel.getActionEnabled().observeLiveData { isAvailable ->
            barcodeInput.isEnabled = isAvailable
            autoCodeButton.isEnabled = isAvailable

            val buttonText: String
            val buttonTextColor: Int
            val buttonBgColor: Int
            if (isAvailable) {
                buttonText = resources.getString(R.string.auto_code_button)
                buttonTextColor = colorScheme.getEnabledButtonTextColor()
                buttonBgColor = colorScheme.getEnabledButtonBackgroundColor()
            } else {
                buttonText = resources.getString(R.string.hex_hint)
                buttonTextColor = colorScheme.getDisabledButtonTextColor()
                buttonBgColor = colorScheme.getDisabledButtonBackgroundColor()
            }

            // SRC_ATOP tints the existing background drawable. If the button has no background,
            // only the text colour changes.
            val bgDrawable = autoCodeButton.background
            bgDrawable?.setColorFilter(buttonBgColor, PorterDuff.Mode.SRC_ATOP)
            autoCodeButton.setTextColor(buttonTextColor)

            barcodeInput.editTextHint = buttonText
        }

        // The first list of pairs reveals the list and hides the auto-code label, and nothing in
        // this class reverses that.
        viewModel.getLabelValuePairsLiveData().observeLiveData {
            listView.isVisible = true
            autoCodeLabel.isVisible = false
            selectorAdapter?.setItems(it)
        }
    }

    /**
     * Sets the three input labels and both folder icons, then builds the two adapters. The pair
     * list starts hidden, and nested scrolling is off so it scrolls with its parent.
     */
    override fun initAdapter() {
        firstNameInput.labelText = resourceProvider.getString(R.string.first_name)
        lastNameInput.labelText = resourceProvider.getString(R.string.last_name)
        barcodeInput.labelText = resourceProvider.getString(R.string.barcode)
        primaryRow.setLeadingIcon(CameraIconGlyphs.Symbol20FolderEmpty.glyph)
        secondaryRow.setLeadingIcon(CameraIconGlyphs.Symbol20FolderEmpty.glyph)


        // A tapped picker row passes its index through selectorListener to selectIndex.
        navHelper = SettingValuesListAdapter(requireContext(), this::selectorListener)
        navHelper?.setHighlightColor(colorScheme.highlightColor)
        pickerList.layoutManager = LinearLayoutManager(requireContext())
        pickerList.adapter = navHelper

        listView.isVisible = false
        // Each edited pair row comes back as a key/value Pair and is passed to updateLabelValue.
        selectorAdapter = KeyValueAdapter(requireContext(), this::onAdditionalInfoFieldChanged)
        listView.layoutManager = LinearLayoutManager(requireContext())
        listView.adapter = selectorAdapter
        listView.isNestedScrollingEnabled = false
    }

    private fun selectorListener(index: Int) {
        selectIndex(index)
    }

    private fun onAdditionalInfoFieldChanged(newValue: Pair<String, String>) {
        viewModel.updateLabelValue(newValue)
    }

    /**
     * The keyboard is hidden before the view model generates a code.
     */
    private fun onAutoCodeClick(view: View) {
        hideSoftInput()
        viewModel.onGenerateCode()
    }
    private fun onAutoCodeLabelClick(view: View) {
        viewModel.onAdditionalInfoTextClicked()
    }
}
