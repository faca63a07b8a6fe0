/*
 * Base picker fragment for camera screens: it builds the shutter grid adapter, and it gives the
 * host a new view model from createViewModel when views are set up and again on pause, each time
 * before the superclass step.
 */
package app.camera

import androidx.viewbinding.ViewBinding
import picker.PickerFragment
import ui.adapters.ShutterGridAdapter

abstract class CameraBaseScreen<VIEWMODEL : CameraSettingsScreen, BINDING : ViewBinding> :
    PickerFragment<VIEWMODEL, BINDING>() {

    override fun createAdapter(): ShutterGridAdapter {
       return ShutterGridAdapter(cameraSettingsProvider, createItemFactory(), createLayoutManager())
    }

    override fun setUpViews() {
        requireHost.setSortOrder(createViewModel())
        super.setUpViews()
    }

    override fun onPause() {
        requireHost.selectSortOrder(createViewModel())
        super.onPause()
    }
}
