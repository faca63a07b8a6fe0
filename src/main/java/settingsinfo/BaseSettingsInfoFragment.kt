/*
 * Shows a grid of settings items and opens a settings page when a touch on the grid is released.
 * Setup first hands the fragment arguments to the view model, then attaches a
 * SingleLineGridAdapter built from pieces the subclass supplies. Observers push mapped items into
 * that adapter and launch fragments from navigation events.
 */
package settingsinfo

import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import androidx.viewbinding.ViewBinding
import app.camerainfo.BaseCameraInfoFragment
import app.crashlytics.CrashlyticsManager
import app.devices.ResourceProvider
import app.layout.SettingsItemMapper
import ui.adapters.SingleLineGridAdapter

abstract class BaseSettingsInfoFragment<VIEWMODEL : BaseSettingsInfoViewModel, BINDING : ViewBinding>
    : BaseCameraInfoFragment<VIEWMODEL, BINDING>() {

    companion object {
        const val GRID_COLUMNS = 8
    }

    private var adapter: SingleLineGridAdapter? = null

    override fun setUpViews() {
        super.setUpViews()
        // requireArguments throws when the fragment has no arguments; a missing header key gives
        // null, which updateSettingsInfo replaces with the screen title.
        loadArguments()
        setupAdapter()
    }

    private fun loadArguments() {
        createViewModel().updateSettingsInfo(
            requireArguments().getString("HEADER_LABEL"),
            requireArguments().getInt("TRIGGER_AREA_CONFIGURATION"),
            requireArguments().getParcelableArrayList("TIMELAPSE_SETTINGS")
        )
    }

    private fun setupAdapter() {
        val settingsInfoAdapter = SingleLineGridAdapter(
            cameraSettingsProvider,
            createItemFactory(),
            createLayoutManager()
        )
        // Kept so the settingsInfo observer can push items; before this runs, the observer's safe
        // call drops them.
        adapter = settingsInfoAdapter

        gridView.adapter = settingsInfoAdapter
    }

    override fun observeUiEvents() {
        super.observeUiEvents()
        createViewModel().navigationEvents.observeLiveData { event ->
            if (event != null) {
                // Both halves of the pair come from createSettingsArguments in the view model.
                requireHost.launchFragment(event.first, true, false, event.second)
            }
        }
        createViewModel().settingsInfo.observeLiveData { items ->
            adapter?.setItems(items.map { SettingsItemMapper.toUiItem(it) })
        }
    }

    override fun setUpClickListeners() {
        super.setUpClickListeners()
        gridView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                when (motionEvent.action) {
                    MotionEvent.ACTION_UP -> createViewModel().requestSettingsInfo()
                }
                // Returning false leaves the event unconsumed, so the GridView still scrolls and
                // handles taps; only the release adds a request.
                return false
            }
        })
    }

    protected abstract fun createLayoutManager(): ResourceProvider

    protected abstract fun createItemFactory(): CrashlyticsManager

    abstract val gridView: GridView
}
