/*
 * Sizes the ramping-mode settings grid from the view model's control-center status. Each observed
 * status goes through applyControlCenterStatus, which sets the column count, shows or hides
 * controlCenterView and resizes the grid. A click on controlCenterView calls resetToDefaults,
 * which sets the status to collapsed, so the click returns through the same observer. Both
 * overridden hooks call super first to keep the base wiring.
 */
package ui.ramping

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.viewbinding.ViewBinding
import app.camera.settings.DensityUtils
import presentation.interval.BaseTimelapseSettingsFragment
import ui.adapters.SelectableValueAdapter
import ui.adapters.ShutterLimitAdapter
import ui.grid.GridState

abstract class BaseRampingModeFragment<VIEWMODEL : BaseRampingModeViewModel, BINDING : ViewBinding> : BaseTimelapseSettingsFragment<VIEWMODEL, BINDING>() {

    private fun onResetClick(view: View) {
        createViewModel().resetToDefaults()
    }

    override fun createAdapter(): SelectableValueAdapter {
        return ShutterLimitAdapter(
            crashlyticsManager = createItemFactory(),
            uiDataProvider = uiDataProvider,
            resourcesManager = createLayoutManager()
        )
    }

    /**
     * Expanded gives 5 columns, a visible control center and a 36dp grid. Collapsed gives 4
     * columns, no control center and a 144dp grid. Both heights are converted to pixels for the
     * current density, and any other grid state keeps the grid's present height.
     */
    fun applyControlCenterStatus(controlCenterStatus: BaseRampingModeViewModel.ControlCenterStatus) {
        val gridHeight = when (controlCenterStatus.gridState) {
            GridState.Expanded -> {
                gridView.numColumns = 5
                controlCenterView.visibility = View.VISIBLE
                DensityUtils.dpToPx(requireContext(), 36f).toInt()
            }

            GridState.Collapsed -> {
                gridView.numColumns = 4
                controlCenterView.visibility = View.GONE
                DensityUtils.dpToPx(requireContext(), 144f).toInt()
            }

            else -> gridView.height
        }
        gridView.updateLayoutParams<ViewGroup.LayoutParams> {
            height = gridHeight
        }
    }

    override fun observeUiEvents() {
        super.observeUiEvents()
        observeLiveData(createViewModel().controlCenterStatus) {
            applyControlCenterStatus(it)
        }
    }

    override fun setUpClickListeners() {
        super.setUpClickListeners()
        controlCenterView.setOnClickListener { onResetClick(it) }
    }

    abstract val controlCenterView: ConstraintLayout
}
