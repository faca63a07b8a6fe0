/*
 * Connects a name-entry screen to a NameListViewModel. Every edit in the text field is sent to the
 * view model's updateText, and the view model's hint LiveData becomes the field's hint. A picker
 * list gets a SettingValuesListAdapter whose row taps reach selectIndex. Subclasses supply the
 * field and the theme values that set the adapter's highlight colour.
 */
package app.namelist2

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import app.camera.model.CameraIconGlyphs
import app.devices.ThemeValues
import pelmeTra.BasePelmeTraFragment
import ui.adapters.SettingValuesListAdapter

abstract class BaseNameInputFragment<VIEWMODEL : NameListViewModel, BINDING : ViewBinding> :
    BasePelmeTraFragment<VIEWMODEL, BINDING>() {

    /**
     * Passed to the adapter as a method reference, so a tapped row's index goes straight to
     * selectIndex.
     */
    private fun selectorListener(i: Int) {
        selectIndex(i)
    }

    abstract fun getNameEditText(): TextView
    protected abstract fun getUiConfig(): ThemeValues

    override fun observeViewModel() {
        super.observeViewModel()

        createViewModel().hint.observeLiveData {
            getNameEditText().hint = it
        }
    }

    override fun setClickListeners() {
        super.setClickListeners()
        getNameEditText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every edit, so the view model always holds the field's latest text,
                // including an empty field.
                createViewModel().updateText(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun initAdapter() {
        super.initAdapter()
        primaryRow.setLeadingIcon(CameraIconGlyphs.Symbol20xTable.glyph)
        secondaryRow.setLeadingIcon(CameraIconGlyphs.Symbol20xTable.glyph)

        // Stored in navHelper and coloured before it is attached to pickerList.
        navHelper = SettingValuesListAdapter(requireContext(), ::selectorListener)
        navHelper?.setHighlightColor(getUiConfig().highlightColor)

        pickerList.layoutManager = LinearLayoutManager(requireContext())
        pickerList.adapter = navHelper
    }
}
