/*
 * Binds a CameraSettingsViewModel to a grid and a picker view. Setup installs the subclass's
 * adapter on the grid. Observers forward the view model's layout, picker values, header, count
 * badge and grid items to the views. Grid taps and picker changes go back to the view model.
 */
package picker

import android.view.View
import androidx.viewbinding.ViewBinding
import settingsinfo.BaseSettingsInfoFragment
import ui.adapters.SelectableValueAdapter

abstract class PickerFragment<
		VIEWMODEL : CameraSettingsViewModel,
		BINDING : ViewBinding
>: BaseSettingsInfoFragment<VIEWMODEL, BINDING>() {

    private var adapter2: SelectableValueAdapter? = null

    override fun setUpViews() {
        super.setUpViews()
        // With a null adapter nothing is installed on the grid, and grid item updates are dropped.
        createAdapter()?.let {
            adapter2 = it;
            gridView.adapter = it
        }
    }

    override fun observeUiEvents() {
        super.observeUiEvents()
        observeLiveData(createViewModel().pickerType) { pickerType ->
            pickerView?.setpickerType(pickerType)
        }

        observeLiveData(createViewModel().pickerItems) { pickersValues ->
            pickersValues?.forEach { picker ->
                pickerView?.let {
                        // The shown text falls back to valueText, and the label to valueTitle,
                        // when a value has no picker entry.
                        it.setPickerUserValues(picker.pickerNumber,
                            picker.type,
                            picker.values.map { it.picker?.user ?: it.valueText }.toTypedArray(),
                            picker.currentUserValue.picker?.user ?: picker.currentUserValue.valueText,
                            picker.currentUserValue.picker?.kind ?: picker.currentUserValue.valueTitle,
                            picker.isEnabled,
                            picker.wrap,
							picker.force
						)
                }
            }
        }

        observeLiveData(createViewModel().headerText) { headerText ->
            pickerView?.setPickersHeaderText(headerText)
        }

        observeLiveData(createViewModel().getCountState()) { countState ->
            val (color, count) = countState ?: return@observeLiveData
            badgeView.visibility = if (color) View.VISIBLE else View.GONE
            countText.text = count.toString()
        }

        observeLiveData(createViewModel().settingsInfo) { mSettingsValues ->
            adapter2?.setItems(mSettingsValues)
        }
    }

    override fun setUpClickListeners() {
        super.setUpClickListeners()
        // isSwipe is unused, and the value code returned by the view model is discarded.
        pickerView?.setOnPickerValueChangeListener { pickerNumber, pickerContainerType, userValueText, isSwipe ->
            createViewModel().onPickerValueChanged(pickerNumber, pickerContainerType, userValueText)
        }

        // The clicked grid position is passed as the index into the view model's settingsInfo
        // list.
        gridView.setOnItemClickListener { adapterView, view, i, l ->
            createViewModel().onGridItemSelected(i)
        }
    }

    abstract fun createAdapter(): SelectableValueAdapter?

}
